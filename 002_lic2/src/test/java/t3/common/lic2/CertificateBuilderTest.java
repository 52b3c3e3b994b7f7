/*
 * Issues a certificate from a throwaway TestCa with one custom parameter, then round-trips it
 * through Base64. The fingerprint and the parameter must survive, while a parameter never set must
 * come back as an empty Optional.
 */
package t3.common.lic2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class CertificateBuilderTest {

    @Test
    void certificateCarriesParametersThroughBase64() throws Exception {
        Certificate3T certificate = new TestCa("Test Root").issue(CertParameter.EDITION, "ultimate");

        Certificate3T decoded = Certificate3T.fromBase64Encoded(certificate.encodeBase64());

        assertEquals(certificate.getFingerprint(), decoded.getFingerprint());
        assertEquals(Optional.of("ultimate"), decoded.getCustomParameterAsOptional(CertParameter.EDITION));
        assertTrue(decoded.getCustomParameterAsOptional(CertParameter.LICENSE_ID).isEmpty());
    }
}
