package t3.utils.tls;

import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.pmw.tinylog.Logger;

/**
 * Writes certificates to the debug log, to help find out why a TLS connection is not trusted.
 */
public final class CertificateDiagnostics {

	private CertificateDiagnostics() {
	}

	/** Logs the certificates found in the given source. */
	public static void logCertificates(String source, List<? extends Certificate> certificates) {
		Logger.debug("{0}: {1} certificates", source, certificates.size());
		// One line per certificate, in list order.
		for (Certificate certificate : certificates) {
			Logger.debug("{0}: {1}", source, describe(certificate));
		}
	}

	/** Logs the certificate chain the server of the given HTTPS address presents. */
	public static void logCertificates(URL url) {
		HttpsURLConnection connection = null;
		try {
			// A non-HTTPS address fails the cast; it is caught and only logged.
			connection = (HttpsURLConnection) url.openConnection();
			// The handshake uses the default trust settings; if it fails, only the error is
			// logged.
			connection.connect();
			Certificate[] chain = connection.getServerCertificates();
			logCertificates(url.getHost(), java.util.Arrays.asList(chain));
		} catch (IOException | ClassCastException e) {
			Logger.debug(e, "Could not read the certificates of {0}", url);
		} finally {
			if (connection != null) {
				// Released in every case, once opened.
				connection.disconnect();
			}
		}
	}

	private static String describe(Certificate certificate) {
		if (certificate instanceof X509Certificate) {
			X509Certificate x509 = (X509Certificate) certificate;
			return "subject=" + x509.getSubjectX500Principal().getName()
					+ ", issuer=" + x509.getIssuerX500Principal().getName()
					+ ", valid " + x509.getNotBefore() + " to " + x509.getNotAfter();
		}
		// Other certificate kinds are shown only by their type.
		return certificate.getType();
	}
}
