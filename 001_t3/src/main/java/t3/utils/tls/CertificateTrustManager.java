/*
 * Checks certificate chains with PKIX path validation against a fixed set of trust anchors built
 * once from the given certificates, and does so for both client and server checks. The anchor set
 * and the accepted-issuer array are filled in the constructor and never change afterwards, so one
 * instance can serve many handshakes. On success the optional callback gets the certificate that
 * anchored the chain. On any failure a CertificateException carries the cause.
 */
package t3.utils.tls;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

/**
 * Validates a server's certificate chain against the given trusted certificates. The callback (if
 * any) is given the trusted certificate that anchored the chain.
 */
class CertificateTrustManager implements X509TrustManager {

	private final Set<TrustAnchor> anchors = new HashSet<>();
	private final X509Certificate[] acceptedIssuers;
	private final Consumer callback;

	CertificateTrustManager(List<Certificate> certificates, Consumer callback) {
		this.callback = callback;
		for (Certificate certificate : certificates) {
			if (certificate instanceof X509Certificate) {
				// Only X.509 certificates become anchors and others are skipped; the null second
				// argument means the anchor has no name constraints.
				anchors.add(new TrustAnchor((X509Certificate) certificate, null));
			}
		}
		// Built once so getAcceptedIssuers does no per-call work; the order follows the hash set
		// and is unspecified.
		this.acceptedIssuers = anchors.stream().map(TrustAnchor::getTrustedCert).toArray(X509Certificate[]::new);
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		validate(chain);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		validate(chain);
	}

	@SuppressWarnings("unchecked")
	private void validate(X509Certificate[] chain) throws CertificateException {
		if (chain == null || chain.length == 0) {
			throw new CertificateException("The server presented no certificate");
		}
		// Checked up front because PKIXParameters rejects an empty anchor set with an exception of
		// its own.
		if (anchors.isEmpty()) {
			throw new CertificateException("No trusted certificates");
		}
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			PKIXParameters parameters = new PKIXParameters(anchors);
			// Revocation checking is off, so no CRL or OCSP lookups are made during validation.
			parameters.setRevocationEnabled(false);
			PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) CertPathValidator.getInstance("PKIX")
					.validate(factory.generateCertPath(Arrays.asList(chain)), parameters);
			if (callback != null && result.getTrustAnchor().getTrustedCert() != null) {
				callback.accept(result.getTrustAnchor().getTrustedCert());
			}
		} catch (GeneralSecurityException e) {
			Logger.debug(e, "Certificate chain not trusted: {0}", chain[0].getSubjectX500Principal());
			throw new CertificateException("Server certificate not trusted: " + e.getMessage(), e);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return acceptedIssuers.clone();
	}
}
