/*
 * Creates a PKCE code verifier and derives its S256 challenge.
 */
package t3.common.oauth;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

class PkceVerifier {
    private final String verifier;

    private PkceVerifier(String verifier) {
        this.verifier = verifier;
    }

    static PkceVerifier generate() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        // 32 random bytes in unpadded URL-safe Base64 give a 43-character verifier, which falls
        // within PKCE's 43 to 128 range.
        String str = Base64.encodeBase64URLSafeString(bytes);
        return new PkceVerifier(str);
    }

    String getVerifier() {
        return verifier;
    }

    String getChallenge() {
        // S256 challenge: URL-safe Base64 of the SHA-256 of the verifier
        return Base64.encodeBase64URLSafeString(DigestUtils.sha256(verifier));
    }
}
