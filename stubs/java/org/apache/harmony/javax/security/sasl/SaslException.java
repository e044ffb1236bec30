// Stand-in for org.apache.harmony.javax.security.sasl.SaslException (the SASL exception of Smack's Android build): an IOException.
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {

	private static final long serialVersionUID = 1L;

	public SaslException() {
		super();
	}

	public SaslException(String detail) {
		super(detail);
	}

	public SaslException(String detail, Throwable ex) {
		super(detail, ex);
	}
}
