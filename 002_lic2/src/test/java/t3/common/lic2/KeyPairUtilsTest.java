/*
 * Writes the public and the private key as two PEM blocks in one string and reads each back, so
 * each reader must skip the other's block and find its own key.
 */
package t3.common.lic2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyPair;

import org.junit.jupiter.api.Test;

class KeyPairUtilsTest {

    @Test
    void keyPairSurvivesConcatenatedPem() throws Exception {
        KeyPair keyPair = KeyPairUtils.generateECKeyPair();
        String pem = KeyPairUtils.printPublicKeyInPEMFormat(keyPair.getPublic())
                + KeyPairUtils.printPrivateKeyInPEMFormat(keyPair.getPrivate());

        assertEquals(keyPair.getPublic(), KeyPairUtils.readPemFormattedPublicKey(pem));
        assertEquals(keyPair.getPrivate(), KeyPairUtils.readPemFormattedPrivateKey(pem));
    }
}
