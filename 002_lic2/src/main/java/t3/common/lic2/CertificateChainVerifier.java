/*
 * Checks that a target certificate chains up to one of a set of trusted roots, using the
 * BouncyCastle PKIX builder with the non-root certificates as the pool of intermediates. It
 * returns normally when a path is found and otherwise throws a GeneralSecurityException.
 */
package t3.common.lic2;

import java.security.GeneralSecurityException;
import java.security.Security;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.stream.Collectors;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertificateChainVerifier {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static void verifyChain(Set<X509Certificate> trustedRootCerts,
                                   Set<X509Certificate> nonRootCerts,
                                   X509Certificate targetedCert) throws GeneralSecurityException {
        X509CertSelector selector = new X509CertSelector();
        // The selector pins this exact certificate as the end of the path.
        selector.setCertificate(targetedCert);

        Set<TrustAnchor> trustAnchors =
                trustedRootCerts.stream().map(trustedCert -> new TrustAnchor(trustedCert, null)).collect(Collectors.toSet());
        PKIXBuilderParameters pkixParams = new PKIXBuilderParameters(trustAnchors, selector);

        // Revocation is not checked, so a revoked but otherwise valid chain still passes.
        pkixParams.setRevocationEnabled(false);
        pkixParams.addCertStore(CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(nonRootCerts), "BC"));

        // throws if no valid path to a trusted root can be built
        CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", "BC");
        builder.build(pkixParams);
    }
}
