package t3.utils.tls;

/**
 * Where the certificates come from that a server certificate is validated against.
 */
public enum CertificatePreference {
	/** the default Java trust store */
	DEFAULT,
	/** no validation: any server certificate is accepted */
	ACCEPT_ANY,
	/** the Java trust store together with the operating system's certificates */
	FROM_OS,
	/** a root CA certificate file */
	FROM_FILE,
	/** certificate files on the classpath */
	FROM_RESOURCE;

	/** The preference of the given stored name, DEFAULT for a missing or unknown name. */
	public static CertificatePreference fromString(String name) {
		for (CertificatePreference value : values()) {
			// Case-insensitive: "accept_any" gives ACCEPT_ANY; a null or unknown name matches
			// nothing and falls through to DEFAULT.
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return DEFAULT;
	}
}
