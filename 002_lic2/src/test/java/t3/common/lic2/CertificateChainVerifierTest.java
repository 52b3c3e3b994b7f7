/*
 * Checks that verifyChain accepts a certificate issued by the trusted root and rejects one from a
 * second, independent TestCa.
 */
package t3.common.lic2;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CertificateChainVerifierTest {

    @Test
    void acceptsChainToTrustedRootOnly() throws Exception {
        TestCa trusted = new TestCa("Trusted Root");
        TestCa other = new TestCa("Other Root");
        X509Certificate good = trusted.issue(CertParameter.EDITION, "x").getInner();
        X509Certificate foreign = other.issue(CertParameter.EDITION, "x").getInner();

        assertDoesNotThrow(() -> CertificateChainVerifier.verifyChain(Set.of(trusted.certificate), Set.of(good), good));
        // The foreign certificate was signed by the other root's private key, so no chain leads to
        // the trusted root and verification throws instead of returning.
        assertThrows(GeneralSecurityException.class,
                () -> CertificateChainVerifier.verifyChain(Set.of(trusted.certificate), Set.of(foreign), foreign));
    }
}
