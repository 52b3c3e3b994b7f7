package t3.common.lic2;

import com.google.common.io.BaseEncoding;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.RSAKey;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hashing, Base64, RSA decryption and signing used by the certificate classes and their callers.
 */
public final class CryptoUtils {

    static {
        // Adding a provider already present does nothing, so this and the same block in
        // KeyPairUtils can both run; the "BC" lookups below need it.
        Security.addProvider(new BouncyCastleProvider());
    }

    private CryptoUtils() {
    }

    /**
     * SHA-1 of the data as 40 lowercase hex characters.
     */
    public static String sha1(byte[] data) {
        try {
            // Every Java platform must offer SHA-1, so a failure here is unexpected and rethrown
            // unchecked.
            return BaseEncoding.base16().lowerCase().encode(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static String base64(byte[] data) {
        return BaseEncoding.base64().encode(data);
    }

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static byte[] fromBase64(String base64String) {
        return BaseEncoding.base64().decode(base64String);
    }

    /**
     * Decrypts RSA/PKCS#1 ciphertext block by block: each block is as long as the key's modulus,
     * so data longer than one RSA block (a whole certificate) can be carried.
     */
    public static byte[] decrypt(byte[] encrypted, PrivateKey privateKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // Rounds bits up to bytes, e.g. a 2048-bit modulus gives 256-byte blocks. The cast fails
        // for a key that is not RSA.
        int blockSize = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The ciphertext length should be a whole multiple of blockSize, since a short last piece
        // fails to decrypt. Empty input yields an empty array.
        for (int offset = 0; offset < encrypted.length; offset += blockSize) {
            out.writeBytes(cipher.doFinal(encrypted, offset, Math.min(blockSize, encrypted.length - offset)));
        }
        return out.toByteArray();
    }

    /**
     * SHA256withRSA signature of the data.
     */
    public static byte[] sign(byte[] data, PrivateKey privateKey) throws GeneralSecurityException {
        // Needs an RSA private key; an EC key from generateECKeyPair does not fit this algorithm.
        Signature signature = Signature.getInstance("SHA256withRSA", "BC");
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }
}
