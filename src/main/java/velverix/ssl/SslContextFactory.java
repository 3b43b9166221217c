/*
 * Builds a TLS SSLContext whose trust managers accept the certificates read from classpath
 * resources. buildSslContext asks loadKeyStore for a key store. loadKeyStore takes the resource
 * paths from the certsPath custom variable as a JSON array, or uses two built-in paths when that
 * variable is empty, and calls loadCertificate for each path. loadCertificate parses one X.509
 * file and stores it under the alias that extractAlias derives from the path. A certificate that
 * cannot be loaded leaves the key store null, and buildSslContext then returns null.
 */
package velverix.ssl;

import android.content.Context;

import java.io.BufferedInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;

import velverix.context.device.SdkUtils;

public final class SslContextFactory {

	/**
	 * Example: "a/b/root.crt" gives the suffix ".crt" and the alias "root". A path with neither
	 * extension gets an empty suffix, which every path segment contains, so the alias is the last
	 * segment unchanged, such as "cert.der".
	 */
	private String extractAlias(String filename) {
		String alias = "";
		String ext = "";
		String sufix = "";
		boolean isCrt = filename.contains(".crt");
		boolean isPem = filename.contains(".pem");
		if (isCrt) {
			ext = ".crt";
		} else if (isPem) {
			ext = ".pem";
		}
		try {
			String parts[] = filename.split("/");
			sufix = filename.substring(filename.lastIndexOf(ext));
			for (String string : parts) {
				if (string.contains(sufix)) {
					alias = string.replace(sufix, "");
				}
			}
		} catch (Exception e) {
			SdkUtils.logDebug("exception in getAlias : " + e);
		}
		SdkUtils.logDebug("SSL path : " + filename + ", alias : " + alias);
		return alias;
	}

	private KeyStore loadCertificate(final String fileName, KeyStore keyStore,
			Context mContext) {
		try {
			// The BC provider is tried first. Any failure there, including an expired or not yet
			// valid certificate rejected by checkValidity, repeats the whole load with the default
			// provider.
			CertificateFactory cf = java.security.cert.CertificateFactory
					.getInstance("X.509", "BC");
			ClassLoader classloader = mContext.getClass().getClassLoader();
			if (classloader != null) {
				try (BufferedInputStream in = new BufferedInputStream(
						classloader.getResourceAsStream(fileName))) {
					X509Certificate ins = (X509Certificate) cf
							.generateCertificate(in);
					ins.checkValidity();
					keyStore.setCertificateEntry(extractAlias(fileName), ins);
				}
			}

		} catch (Exception e) {
			try {
				CertificateFactory cf = java.security.cert.CertificateFactory
						.getInstance("X.509");
				ClassLoader classloader = mContext.getClass().getClassLoader();
				if (classloader != null) {
					try (BufferedInputStream in = new BufferedInputStream(
							classloader.getResourceAsStream(fileName))) {
						X509Certificate ins = (X509Certificate) cf
								.generateCertificate(in);
						ins.checkValidity();
						keyStore.setCertificateEntry(extractAlias(fileName), ins);
					}
				}
			} catch (Exception e1) {
				// Returning null makes every later loadCertificate call in loadKeyStore fail too,
				// because setCertificateEntry is then called on null. The whole key store
				// therefore ends up null.
				keyStore = null;
				SdkUtils.logDebug("exception in in : " + (e));
			}

		}
		return keyStore;
	}

	private KeyStore loadKeyStore(Context mContext) {
		KeyStore keyStoreRtn = null;
		try {
			keyStoreRtn = KeyStore.getInstance((KeyStore.getDefaultType()));
			// Loading with a null stream initializes an empty key store, which KeyStore requires
			// before setCertificateEntry can be called.
			keyStoreRtn.load(null, null);
			String certs = SdkUtils.getCustomVariable("certsPath",
					mContext);
			if (certs != null && certs.length() > 0) {
				JSONArray mCertArray = new JSONArray(certs);
				for (int i = 0; i < mCertArray.length(); i++) {
					String certName = mCertArray.get(i).toString();
					keyStoreRtn = loadCertificate(certName, keyStoreRtn,
							mContext);
				}
			} else {
				JSONArray b64Certs = new JSONArray();
				b64Certs.put("com/appice/sdk/certificates/root.crt");
				b64Certs.put("com/appice/sdk/certificates/intermediate.crt");
				for (int i = 0; i < b64Certs.length(); i++) {
					String certName = b64Certs.get(i).toString();
					keyStoreRtn = loadCertificate(certName, keyStoreRtn,
							mContext);
				}
			}
		} catch (Exception e) {
			SdkUtils.logDebug("exception in handleCertificate : " + (e));
		}
		return keyStoreRtn;
	}

	public SSLContext buildSslContext(Context mContext) {
		SSLContext rtn = null;
		try {
			String alg = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmFactory = TrustManagerFactory
					.getInstance(alg);
			KeyStore ksTrust = loadKeyStore(mContext);
			if (ksTrust == null) {
				return rtn;
			}
			tmFactory.init(ksTrust);
			rtn = SSLContext.getInstance("TLS");
			// Passing null key managers means no client certificate is offered. The trust managers
			// come only from the loaded key store, and a null random source selects the default
			// one.
			rtn.init(null, tmFactory.getTrustManagers(), null);
			SdkUtils.logDebug("SSL connection built");
		} catch (Exception e) {
			rtn = null;
		}
		return rtn;
	}
}
