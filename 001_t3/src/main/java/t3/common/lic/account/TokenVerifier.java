/*
 * Checks that a usage token's certificate chains up to a set of trusted roots, and turns any
 * security failure into a TokenException. verifyToken fixes the roots to the two from
 * RootCertificates, while verifyChain accepts any root set. getInnerCertificates unwraps the
 * token's extra certificates so they can join the candidate chain.
 */
package t3.common.lic.account;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateChainVerifier;
import t3.utils.AppLicense;

public class TokenVerifier {

    public static void verifyToken(UsageToken usageToken) throws TokenException {
        verifyChain(usageToken, Set.of(RootCertificates.getPrimaryRoot(), RootCertificates.getSecondaryRoot()));
    }

    public static void verifyChain(UsageToken usageToken, Set<X509Certificate> rootCertificates) throws TokenException {
        try {
            Set<X509Certificate> chainCertificates = new HashSet<>();
            // The leaf goes into the candidate set as well, and because this is a Set, a leaf that
            // also appears among the extra certificates is held only once.
            chainCertificates.add(usageToken.getCertificate().getInner());
            chainCertificates.addAll(getInnerCertificates(usageToken));
            CertificateChainVerifier.verifyChain(rootCertificates,
                chainCertificates,
                usageToken.getCertificate().getInner());
        } catch (GeneralSecurityException e) {
            // Debug builds keep the underlying cause; all other builds report only a generic
            // message.
            if (AppLicense.isDebugVersion()) {
                throw new TokenException(e);
            }
            throw new TokenException("Invalid token");
        }
    }

    public static Set<X509Certificate> getInnerCertificates(UsageToken usageToken) {
        return usageToken.getCertificates()
            .stream()
            .map(Certificate3T::getInner)
            .collect(Collectors.toSet());
    }
}
