/*
 * Builds a certificate request for a fresh EC key pair carrying a license ID, encodes it to Base64
 * and reads it back. The parameter must survive, an unset parameter must read as null, and the
 * public key must equal the original.
 */
package t3.common.lic2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.security.KeyPair;

import org.junit.jupiter.api.Test;

class CertificateRequestBuilderTest {

    @Test
    void builtRequestReadsBackFromBase64() throws Exception {
        KeyPair keyPair = KeyPairUtils.generateECKeyPair();
        String encoded = new CertificateRequestBuilder().keyPair(keyPair).param(CertParameter.LICENSE_ID, "abc-123").build().encodeBase64();

        CertificateRequest3T request = CertificateRequest3T.fromBase64Encoded(encoded);

        assertEquals("abc-123", request.getCustomParameter(CertParameter.LICENSE_ID));
        assertNull(request.getCustomParameter(CertParameter.EDITION));
        assertEquals(keyPair.getPublic(), request.getPublicKey());
    }
}
