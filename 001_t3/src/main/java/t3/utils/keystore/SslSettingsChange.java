package t3.utils.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import app.utils.connman.ConnectionNode;
import t3.utils.AppPaths;

/**
 * Key store encrypting the passwords the application saves (AES in CBC mode, one IV per secret).
 * The default key store keeps its key in a file of the application directory; a private key store
 * keeps it in a PKCS#12 file protected by the user's master password. One key store is active at
 * a time.
 */
public final class SslSettingsChange {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final String KEY_ALGORITHM = "AES";
	private static final int KEY_BITS = 256;
	private static final int IV_LENGTH = 16;
	private static final String DEFAULT_KEY_FILE = "default.key";
	private static final String PRIVATE_KEY_STORE_FILE = "keystore.p12";
	private static final String KEY_ALIAS = "passwords";

	/**
	 * current is the active store. defaultStore is cached separately, so switching back reuses its
	 * key.
	 */
	private static SslSettingsChange current;
	private static SslSettingsChange defaultStore;

	private final KeyStoreType type;
	private SecretKey key;

	private SslSettingsChange(KeyStoreType type, SecretKey key) {
		this.type = type;
		this.key = key;
	}

	// --- the active key store

	/** The active key store; the default one until another is installed. */
	public static synchronized SslSettingsChange getInstance() {
		// Also reached after install(null), which makes the default store active again.
		if (current == null) {
			current = getDefault();
		}
		return current;
	}

	public static SslSettingsChange getCurrent() {
		return getInstance();
	}

	public static SslSettingsChange getPrimarySettings() {
		return getInstance();
	}

	public static SslSettingsChange getClientSettings() {
		return getInstance();
	}

	public static synchronized void install(SslSettingsChange keyStore) {
		current = keyStore;
	}

	public static void activate(SslSettingsChange keyStore) {
		install(keyStore);
	}

	public static synchronized void ensureDefault() {
		current = getDefault();
	}

	/** Forgets the opened private key store once the default key store is active again. */
	public static synchronized void clearSession() {
		// While a private store is active, its file is kept. Otherwise the file is deleted, and a
		// failed delete is only logged.
		if (current != null && current.type == KeyStoreType.PrivateKeyStore) {
			return;
		}
		try {
			Files.deleteIfExists(getPrivateKeyStorePath());
		} catch (IOException e) {
			Logger.warn(e, "Failed to delete the private key store");
		}
	}

	// --- the default key store

	/** The default key store, whose key is created at first use and read again after a dispose. */
	public static synchronized SslSettingsChange getDefault() {
		// A disposed default store has no key, so it is rebuilt from the key file.
		if (defaultStore == null || defaultStore.key == null) {
			defaultStore = new SslSettingsChange(KeyStoreType.DefaultKeyStore, loadOrCreateDefaultKey());
		}
		return defaultStore;
	}

	public static SslSettingsChange createDefaultInstance() {
		return getDefault();
	}

	public static SslSettingsChange getSecondarySettings() {
		return getDefault();
	}

	public static SslSettingsChange getTrustSettings() {
		return getDefault();
	}

	private static SecretKey loadOrCreateDefaultKey() {
		Path path = AppPaths.resolveInAppDirectory(DEFAULT_KEY_FILE);
		try {
			// The file holds the raw key bytes: 32 for a 256-bit key.
			if (path != null && Files.exists(path)) {
				byte[] bytes = Files.readAllBytes(path);
				return new SecretKeySpec(bytes, KEY_ALGORITHM);
			}
			SecretKey key = newKey();
			if (path != null) {
				Files.write(path, key.getEncoded());
			} else {
				// Without an application directory the key lives only in memory. After a dispose a
				// different key is created, and secrets encrypted with the old key no longer
				// decrypt.
				Logger.error("No application directory: the default key is not saved");
			}
			return key;
		} catch (IOException | GeneralSecurityException e) {
			// Callers get an unchecked exception, since the accessors declare none.
			throw new IllegalStateException("Failed to set up the default key store", e);
		}
	}

	// --- private key stores

	private static Path getPrivateKeyStorePath() {
		return AppPaths.resolveInAppDirectory(PRIVATE_KEY_STORE_FILE);
	}

	public static boolean privateKeyStoreExists() {
		Path path = getPrivateKeyStorePath();
		return path != null && Files.exists(path);
	}

	/** Creates a private key store with a new key, protected by the given master password. */
	public static SslSettingsChange create(char[] masterPassword) throws IOException, GeneralSecurityException {
		SecretKey key = newKey();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A PKCS#12 store must be loaded, here as an empty store, before entries can be set.
		ks.load(null, null);
		KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(masterPassword);
		// The master password protects both the entry and the whole file.
		ks.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(key), protection);
		Path path = getPrivateKeyStorePath();
		if (path == null) {
			throw new IOException("No application directory for the key store");
		}
		// An existing key store file is replaced.
		try (OutputStream out = Files.newOutputStream(path)) {
			ks.store(out, masterPassword);
		}
		return new SslSettingsChange(KeyStoreType.PrivateKeyStore, key);
	}

	public static SslSettingsChange createPrivate(char[] masterPassword) throws IOException, GeneralSecurityException {
		return create(masterPassword);
	}

	/** Opens the existing private key store with the master password. */
	public static SslSettingsChange open(char[] masterPassword) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(getPrivateKeyStorePath())) {
			// A wrong master password fails with a checked exception.
			ks.load(in, masterPassword);
		}
		KeyStore.Entry entry = ks.getEntry(KEY_ALIAS, new KeyStore.PasswordProtection(masterPassword));
		if (!(entry instanceof KeyStore.SecretKeyEntry)) {
			throw new GeneralSecurityException("The key store holds no password key");
		}
		return new SslSettingsChange(KeyStoreType.PrivateKeyStore, ((KeyStore.SecretKeyEntry) entry).getSecretKey());
	}

	private static SecretKey newKey() throws GeneralSecurityException {
		KeyGenerator generator = KeyGenerator.getInstance(KEY_ALGORITHM);
		generator.init(KEY_BITS);
		return generator.generateKey();
	}

	// --- moving secrets between key stores

	/** The secret encrypted with {@code to} instead of {@code from}. */
	public static SecretChars migrate(SecretChars secret, SslSettingsChange from, SslSettingsChange to) {
		// Nothing is moved when the stores are the same or the secret holds no encrypted bytes;
		// the secret is returned as it is.
		if (secret == null || from == to || secret.encrypted == null || secret.encrypted.length == 0) {
			return secret;
		}
		char[] chars = from.decrypt(secret.encrypted, secret.iv);
		// The decrypted chars go to a new secret of the target store.
		return new SecretChars(chars, to, true);
	}

	public static SecretChars apply(SecretChars secret, SslSettingsChange from, SslSettingsChange to) {
		return migrate(secret, from, to);
	}

	// --- this key store

	public KeyStoreType getKeyStore() {
		return type;
	}

	public byte[] encrypt(char[] chars, byte[] iv) {
		if (chars == null) {
			// Null is encrypted as an empty password.
			chars = new char[0];
		}
		byte[] plain = encodeUtf8(chars);
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The IV must be 16 bytes. Other lengths make init fail and end in
			// IllegalStateException.
			cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
			// PKCS5 padding rounds up to full 16-byte blocks: 5 bytes give 16, and 16 bytes give
			// 32.
			return cipher.doFinal(plain);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Failed to encrypt", e);
		} finally {
			// The plain bytes are zeroed even when encryption fails.
			Arrays.fill(plain, (byte) 0);
		}
	}

	public char[] decrypt(byte[] encrypted, byte[] iv) {
		byte[] plain = null;
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(iv));
			plain = cipher.doFinal(encrypted);
			return decodeUtf8(plain);
		} catch (GeneralSecurityException e) {
			// Bad padding from a wrong key or IV also ends here.
			throw new IllegalStateException("Failed to decrypt", e);
		} finally {
			if (plain != null) {
				Arrays.fill(plain, (byte) 0);
			}
		}
	}

	/** Decrypts a secret saved as one array: the IV followed by the encrypted bytes. */
	public char[] decrypt(byte[] ivAndEncrypted) {
		if (ivAndEncrypted == null || ivAndEncrypted.length <= IV_LENGTH) {
			// Input too short to hold an IV and data gives an empty password, not an error.
			return new char[0];
		}
		// Example: 48 bytes are a 16-byte IV followed by 32 encrypted bytes.
		return decrypt(Arrays.copyOfRange(ivAndEncrypted, IV_LENGTH, ivAndEncrypted.length),
				Arrays.copyOfRange(ivAndEncrypted, 0, IV_LENGTH));
	}

	public char[] decryptLegacy(byte[] ivAndEncrypted) {
		return decrypt(ivAndEncrypted);
	}

	public byte[] encodeUtf8(char[] chars) {
		ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		// The backing array can be longer than the encoded bytes. Only position to limit is
		// copied, and then the whole array is zeroed.
		byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
		Arrays.fill(buffer.array(), (byte) 0);
		return bytes;
	}

	private static char[] decodeUtf8(byte[] bytes) {
		CharBuffer buffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
		// As in encodeUtf8, the decoded range is copied and then the whole buffer is cleared.
		char[] chars = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
		Arrays.fill(buffer.array(), '\0');
		return chars;
	}

	/** The given plain password as a secret of this key store; the array is overwritten. */
	public SecretChars wrapPlaintext(char[] password) {
		return new SecretChars(password, this, true);
	}

	/** Moves the passwords of a connection read from the legacy files into this key store. */
	public void encryptSqlConnectionPasswords(ConnectionNode connection) {
		// The source is always the default key store, whatever this store is.
		connection.migrate(getDefault(), this);
	}

	/** Forgets the key; this key store cannot be used afterwards. */
	public void dispose() {
		// getDefault rebuilds a disposed default store from its key file.
		key = null;
	}

	private SecretKey key() {
		// Every encrypt or decrypt after dispose fails here.
		if (key == null) {
			throw new IllegalStateException("The key store has been disposed");
		}
		return key;
	}
}
