package t3.utils.connman.mongo;

/**
 * Protocol version of an SSL/TLS connection, by its JSSE protocol name.
 */
public enum SslTlsVersion {
	TLS("TLS"),
	TLSv1("TLSv1"),
	TLSv1_1("TLSv1.1"),
	TLSv1_2("TLSv1.2"),
	TLSv1_3("TLSv1.3");

	private final String protocol;

	SslTlsVersion(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocol() {
		return protocol;
	}

	/** The version of the given protocol name (or constant name), TLS for an unknown one. */
	public static SslTlsVersion fromProtocol(String protocol) {
		for (SslTlsVersion value : values()) {
			// Matches either form, case-insensitively: "tlsv1.2" and "TLSv1_2" both give TLSv1_2.
			if (value.protocol.equalsIgnoreCase(protocol) || value.name().equalsIgnoreCase(protocol)) {
				return value;
			}
		}
		// Null or unknown names fall back to the generic TLS.
		return TLS;
	}

	@Override
	public String toString() {
		return protocol;
	}
}
