package t3.utils.ssh;

import t3.utils.keystore.SecretChars;

/**
 * Read access to the SSH tunnel settings of a connection.
 */
public interface SshSettingsView {

	boolean isEnabled();

	String getHost();

	int getPort();

	String getUser();

	/**
	 * PRIVATE_KEY authenticates with the key file; any other mode authenticates with the password.
	 */
	LocalizedEnum getMode();

	SecretChars getPassword();

	String getPrivateKeyPath();

	SecretChars getPrivateKeyPassword();

	/** true when the private key is protected by a passphrase */
	boolean isUsePrivateKeyPassword();
}
