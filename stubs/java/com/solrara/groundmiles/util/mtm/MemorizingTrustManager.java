// Stand-in for the vendored library class MemorizingTrustManager: trusts what the platform trusts plus the certificates the app has memorised in files/mtm/.
package com.solrara.groundmiles.util.mtm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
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
 * memorised self-signed server certificate or CA).
 */
public class MemorizingTrustManager implements X509TrustManager {

	private static final String CERTIFICATE_DIR = "mtm";

	private final X509TrustManager defaultTrustManager;
	private final X509TrustManager appTrustManager;

	private MemorizingTrustManager(Context context) throws GeneralSecurityException, IOException {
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
			if (appTrustManager == null) {
				throw e;
			}
			appTrustManager.checkServerTrusted(chain, authType);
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
