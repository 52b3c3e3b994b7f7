package t3.utils.keystore;

/**
 * Which key encrypts the stored passwords: the default one, or a private key store opened with a
 * master password.
 */
public enum KeyStoreType {
	/**
	 * getKeyStore tells which of these a key store is.
	 */
	DefaultKeyStore,
	PrivateKeyStore
}
