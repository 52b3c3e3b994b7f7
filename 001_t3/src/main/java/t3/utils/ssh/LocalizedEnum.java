package t3.utils.ssh;

/**
 * How an SSH tunnel authenticates its user.
 */
public enum LocalizedEnum {
	/**
	 * The order matters: SshPanel uses the ordinal as the index in its mode list.
	 */
	PASSWORD("Password"),
	PRIVATE_KEY("Private Key");

	private final String userString;

	LocalizedEnum(String userString) {
		this.userString = userString;
	}

	/** The text shown to the user. */
	public String getUserString() {
		return userString;
	}

	/** The mode of the given stored name (or user text), PASSWORD for an unknown one. */
	public static LocalizedEnum fromString(String value) {
		for (LocalizedEnum mode : values()) {
			// Matches the constant name or the user text, ignoring case. Null matches nothing and
			// gives PASSWORD.
			if (mode.name().equalsIgnoreCase(value) || mode.userString.equalsIgnoreCase(value)) {
				return mode;
			}
		}
		return PASSWORD;
	}

	@Override
	public String toString() {
		return userString;
	}
}
