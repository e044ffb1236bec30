// Stand-in for the vendored library class MemorizingTrustManager: trusts what the platform trusts plus the certificates the app has memorised in files/mtm/, and puts any other server certificate to the user (MemorizingActivity).
package com.solrara.groundmiles.util.mtm;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Memorised certificates are the files in getFilesDir()/mtm/, each holding one or more X.509
 * certificates (PEM or DER). A server chain is accepted when the platform's trust manager
 * accepts it, or else when a trust manager over the memorised certificates accepts it (a
 * memorised self-signed server certificate or CA). Any other server chain is put to the user:
 * the connecting thread waits while MemorizingActivity shows the certificate; "always" memorises
 * it, "once" lets this connection go on, "reject" fails the check.
 */
public class MemorizingTrustManager implements X509TrustManager {

	private static final String CERTIFICATE_DIR = "mtm";

	private final Context context;
	private final X509TrustManager defaultTrustManager;
	private final X509TrustManager appTrustManager;

	/**
	 * This constructor is private, so getInstanceList is the only way to get an instance. The
	 * library's MemorizingTrustManager(Context) constructor is public.
	 */
	private MemorizingTrustManager(Context context) throws GeneralSecurityException, IOException {
		this.context = context;
		defaultTrustManager = getTrustManager(null);
		KeyStore appKeyStore = loadAppKeyStore(context);
		appTrustManager = appKeyStore.size() > 0 ? getTrustManager(appKeyStore) : null;
	}

	/**
	 * A new trust manager, reading the memorised certificates as they are now.
	 */
	public static X509TrustManager[] getInstanceList(Context context) {
		try {
			return new X509TrustManager[] { new MemorizingTrustManager(context) };
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static KeyStore loadAppKeyStore(Context context) throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(null, null);
		File[] files = new File(context.getFilesDir(), CERTIFICATE_DIR).listFiles();
		if (files == null) {
			return keyStore;
		}
		CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
		for (File file : files) {
			InputStream in = new FileInputStream(file);
			try {
				int i = 0;
				for (Certificate certificate : certificateFactory.generateCertificates(in)) {
					keyStore.setCertificateEntry(file.getName() + "-" + i++, certificate);
				}
			} finally {
				in.close();
			}
		}
		return keyStore;
	}

	private static X509TrustManager getTrustManager(KeyStore keyStore) throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(keyStore);
		for (TrustManager trustManager : factory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				return (X509TrustManager) trustManager;
			}
		}
		throw new IllegalStateException("No X509TrustManager");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			defaultTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException e) {
			if (appTrustManager == null) {
				throw e;
			}
			appTrustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException e) {
			try {
				if (appTrustManager == null) {
					throw e;
				}
				appTrustManager.checkServerTrusted(chain, authType);
			} catch (CertificateException unknown) {
				askUser(chain[0], unknown);
			}
		}
	}

	/**
	 * Puts the server's certificate to the user and waits for the answer. The main thread can't
	 * wait for a screen that it has to show itself, so there the certificate is refused.
	 */
	private void askUser(X509Certificate certificate, CertificateException unknown) throws CertificateException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw unknown;
		}
		String fingerprint = fingerprint(certificate);
		int decision = MemorizingActivity.ask(context, certificate.getSubjectX500Principal().getName(), fingerprint);
		if (decision == MemorizingActivity.DECISION_ALWAYS) {
			// appTrustManager was built from the folder before this call and is not rebuilt here.
			// Only trust managers made afterwards trust the saved certificate, whereas the library
			// reloads its trust manager after storing one.
			memorise(certificate, fingerprint);
		} else if (decision != MemorizingActivity.DECISION_ONCE) {
			throw unknown;
		}
	}

	private void memorise(X509Certificate certificate, String fingerprint) throws CertificateException {
		File dir = new File(context.getFilesDir(), CERTIFICATE_DIR);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fingerprint.replace(":", "") + ".crt"));
			try {
				out.write(certificate.getEncoded());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new CertificateException(e);
		}
	}

	/** The SHA-256 of the certificate, as colon-separated hex pairs. */
	private static String fingerprint(X509Certificate certificate) throws CertificateException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())) {
				hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		List<X509Certificate> issuers = new ArrayList<X509Certificate>(
				Arrays.asList(defaultTrustManager.getAcceptedIssuers()));
		if (appTrustManager != null) {
			issuers.addAll(Arrays.asList(appTrustManager.getAcceptedIssuers()));
		}
		return issuers.toArray(new X509Certificate[issuers.size()]);
	}
}
