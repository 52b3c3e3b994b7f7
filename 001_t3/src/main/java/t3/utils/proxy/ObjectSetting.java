package t3.utils.proxy;

/**
 * Protocol of a proxy server; NONE means a direct connection.
 */
public enum ObjectSetting {
	NONE("None"),
	HTTP("HTTP"),
	SOCKS("SOCKS5");

	private final String text;

	ObjectSetting(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/** The protocol shown as the given text, NONE for an unknown text. */
	public static ObjectSetting fromText(String text) {
		for (ObjectSetting value : values()) {
			// This matches the display text exactly and case-sensitively: "SOCKS5" gives SOCKS,
			// but "SOCKS" gives NONE.
			if (value.text.equals(text)) {
				return value;
			}
		}
		return NONE;
	}

	/** The protocol of the given stored name, NONE for a missing or unknown name. */
	public static ObjectSetting fromString(String name) {
		// This matches by constant name ignoring case, so "socks" gives SOCKS. Null gives NONE.
		for (ObjectSetting value : values()) {
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return NONE;
	}
}
