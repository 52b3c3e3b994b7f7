package t3.utils.keystore;

import com.thoughtworks.xstream.XStream;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.pmw.tinylog.Logger;

/**
 * Keeps sensitive character data encrypted.  Callers give char arrays to the constructor,
 * which by default fills them with *'s after encrypting them.
 *
 * Methods which want to get at the actual character data should use a callback (a Function) so that
 * the decrypted data is passed to the callback method and the char array which is holding the password
 * is wiped out (filled with *'s) before execution returns to the caller.
 */
public class SecretChars  implements Serializable {

    private static final int VERSION = 1;

    final byte[] encrypted;
    final byte[] iv;

    /**
     * An empty secret: decryptChars returns an empty array without touching the cipher, so the
     * empty iv is never used.
     */
    public SecretChars() {
        encrypted = new byte[0];
        iv = new byte[0];
    }

    /**
     * Decrypts and encrypts again under a fresh IV. The decrypted copy is overwritten with '*' by
     * the chained constructor.
     */
    public SecretChars(SecretChars existing) {
        this(existing.decryptChars(), true);
    }

    /**
     * construct directly from already encrypted data and its iv.
     */
    public SecretChars(byte[] encrypted, byte[] iv) {
        this.encrypted = encrypted;
        this.iv = iv;
    }

    public SecretChars(char[] chars) {
        this(chars, true);
    }

    public SecretChars(char[] chars, boolean fillDecryptedWithStars) {
        this(chars, SslSettingsChange.getInstance(), fillDecryptedWithStars);
    }

    /**
     * Each instance gets its own 16 random IV bytes, so the same chars encrypted twice get
     * different IVs.
     */
    public SecretChars(char[] chars, SslSettingsChange cipherWrapper, boolean fillDecryptedWithStars) {
        SecureRandom r = new SecureRandom();
        this.iv = new byte[16];
        r.nextBytes(this.iv);
        this.encrypted = cipherWrapper.encrypt(chars, iv);
        if(fillDecryptedWithStars && chars != null)
            Arrays.fill(chars, '*');
    }

    public boolean isNotEmpty() {
        return (Boolean)applyToChars((Function<char[], Boolean>) chars -> chars != null && chars.length > 0);
    }

    /**
     * The returned array is plaintext. Every caller here overwrites it after use.
     */
    protected char[] decryptChars() {
        if(encrypted.length == 0) {
            return "".toCharArray();
        }
        char[] passwordInCharBuffer = SslSettingsChange.getInstance().decrypt(encrypted, iv);
        return passwordInCharBuffer;
    }

    /**
     * The decrypted buffer is overwritten with '*' in finally, even if f throws. f must not keep
     * the array, though its return value may hold a copy.
     */
    public Object applyToChars(Function f) {
        char[] password = decryptChars();
        try {
            return f.apply(password);
        }finally{
            if(password != null && password.length > 0)
                Arrays.fill(password, '*');
        }
    }
    /** applyToChars with a typed result. */
    @SuppressWarnings("unchecked")
    public <T> T withChars(Function<char[], T> f) {
        return (T) applyToChars(f);
    }

    public void consumeChars(Consumer f) {
        applyToChars((Function<char[], Object>) chars -> {
            f.accept(chars);
            return null;
        });
    }

    /**
     * this makes a clear text copy of the password.  You should be very cautious about where this data goes.
     */
    public String revealString() {
        Logger.debug("");
        return (String)applyToChars((Function<char[], String>) chars -> new String(chars));
    }

    public byte[] getEncrypted() {
        return encrypted;
    }

    public byte[] getIv()  {
        return iv;
    }

    public static void registerConverters(XStream x) {
        x.registerConverter(new EncryptedPasswordConverter());
        x.alias("PWD", SecretChars.class);
    }


    /**
     * Compares the decrypted chars, not the encrypted bytes, because two instances of the same
     * secret carry different IVs.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        char[] mypasswordInCharBuffer = decryptChars();
        char[] yourpasswordInCharBuffer = ((SecretChars)obj).decryptChars();

        try {
            return Arrays.equals(mypasswordInCharBuffer, yourpasswordInCharBuffer);
        }finally {
            Arrays.fill(mypasswordInCharBuffer, ' ');
            Arrays.fill(yourpasswordInCharBuffer, ' ');
        }
    }



    /**
     * Hashes the plaintext so equal secrets get equal hashes, matching equals. The SHA-1 digest is
     * 20 bytes, and intValue keeps its low 32 bits, which are the last 4 bytes.
     */
    @Override
    public int hashCode() {
        char[] pwChars = decryptChars();
        if(pwChars == null) return 0;

        Digest digest = new SHA1Digest();
        byte[] data = SslSettingsChange.getInstance().encodeUtf8(pwChars);
        // Plain chars and their UTF-8 bytes are overwritten as soon as each has been used.
        Arrays.fill(pwChars, '*');
        digest.update(data, 0, data.length);
        Arrays.fill(data, (byte)0);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        BigInteger bigInt = new BigInteger(hash);
        return bigInt.intValue();
    }

    protected static final char[] CHARSET = ((
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                    "abcdefghijklmnopqrstuvwxyz" +
                    "0123456789" +
                    "!@#$%^&*()_+-=.,/\';:?><~*/-+").toCharArray()
    );
    /**
     * Each of the length chars is picked by index from CHARSET. Length 0 yields an empty secret.
     * The constructor overwrites result with '*' after encrypting it.
     */
    public static SecretChars random(Random rnd, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = CHARSET[rnd.nextInt(CHARSET.length)];
        }
        return new SecretChars(result);
    }

    @Override
    public String toString() {
        // Shows the encrypted bytes as Base64, never the plaintext.
        return Base64.getEncoder().encodeToString(this.encrypted);
    }
}
