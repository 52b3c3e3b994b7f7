package t3.utils.ssh;

import t3.utils.keystore.SecretChars;
import t3.utils.keystore.SslSettingsChange;

/**
 * SSH tunnel settings of a connection: the SSH server, the user and how the user authenticates
 * (password, or private key with an optional passphrase).
 */
public class SshSettings implements SshSettingsView {

	/**
	 * The standard SSH port.
	 */
	public static final int DEFAULT_PORT = 22;

	private boolean enabled = false;
	private String host = "";
	private int port = DEFAULT_PORT;
	private String user = "";
	private LocalizedEnum mode = LocalizedEnum.PASSWORD;
	private SecretChars password = new SecretChars();
	private String privateKeyPath = "";
	private SecretChars privateKeyPassword = new SecretChars();
	private boolean usePrivateKeyPassword = false;
	/** whether the secrets are saved with the connection */
	private boolean useTls = false;

	public SshSettings() {
	}

	public SshSettings(SshSettings source) {
		// A null source gives the defaults.
		if (source != null) {
			enabled = source.enabled;
			host = source.host;
			port = source.port;
			user = source.user;
			mode = source.mode;
			// The secret objects are shared with the source. Setters replace them instead of
			// changing them, so a new secret in one copy leaves the other as it was.
			password = source.password;
			privateKeyPath = source.privateKeyPath;
			privateKeyPassword = source.privateKeyPassword;
			usePrivateKeyPassword = source.usePrivateKeyPassword;
			useTls = source.useTls;
		}
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getHost() {
		return host;
	}

	/** Sets the SSH server host. */
	public void setValue(String host) {
		// Null is stored as "" so the string getters never return null.
		this.host = host == null ? "" : host;
	}

	@Override
	public int getPort() {
		return port;
	}

	/** Sets the SSH server port. */
	public void setIntValue(int port) {
		// Not range-checked here; SshPanel.save accepts only 1 to 65535.
		this.port = port;
	}

	@Override
	public String getUser() {
		return user;
	}

	/** Sets the SSH user name. */
	public void setStringValue(String user) {
		this.user = user == null ? "" : user;
	}

	@Override
	public LocalizedEnum getMode() {
		return mode;
	}

	public void setMode(LocalizedEnum mode) {
		// Null falls back to PASSWORD.
		this.mode = mode == null ? LocalizedEnum.PASSWORD : mode;
	}

	@Override
	public SecretChars getPassword() {
		return password;
	}

	/** Sets the password; the array is overwritten. */
	public void setPassword(char[] password) {
		this.password = new SecretChars(password);
	}

	@Override
	public String getPrivateKeyPath() {
		return privateKeyPath;
	}

	/** Sets the path of the private key file. */
	public void setUri(String privateKeyPath) {
		this.privateKeyPath = privateKeyPath == null ? "" : privateKeyPath;
	}

	@Override
	public SecretChars getPrivateKeyPassword() {
		return privateKeyPassword;
	}

	/** Sets the passphrase of the private key; the array is overwritten. */
	public void setPrivateKeyPassword(char[] passphrase) {
		this.privateKeyPassword = new SecretChars(passphrase);
	}

	/** Sets the passphrase of the private key, already encrypted. */
	public void setEncryptedPassword(SecretChars passphrase) {
		// Null gives an empty secret.
		this.privateKeyPassword = passphrase == null ? new SecretChars() : passphrase;
	}

	@Override
	public boolean isUsePrivateKeyPassword() {
		return usePrivateKeyPassword;
	}

	/** Sets whether the private key is protected by a passphrase. */
	public void setFlag(boolean usePrivateKeyPassword) {
		this.usePrivateKeyPassword = usePrivateKeyPassword;
	}

	public boolean isUseTls() {
		return useTls;
	}

	public void setUseTls(boolean useTls) {
		this.useTls = useTls;
	}

	/** Encrypts the secrets again, from the old key store to the new one. */
	public void migrate(SslSettingsChange oldKeyStore, SslSettingsChange newKeyStore) {
		// Each result replaces the field, and the old objects are left to copies that share them.
		password = SslSettingsChange.migrate(password, oldKeyStore, newKeyStore);
		privateKeyPassword = SslSettingsChange.migrate(privateKeyPassword, oldKeyStore, newKeyStore);
	}

	public void migrateKeyStore(SslSettingsChange oldKeyStore, SslSettingsChange newKeyStore) {
		migrate(oldKeyStore, newKeyStore);
	}

	public void clearCredentials() {
		// New empty objects, so copies sharing the old ones keep their secrets.
		password = new SecretChars();
		privateKeyPassword = new SecretChars();
	}

	@Override
	public String toString() {
		// No secrets in the text. E.g. "user@host:22", or "no SSH tunnel" when disabled.
		return enabled ? user + "@" + host + ":" + port : "no SSH tunnel";
	}
}
