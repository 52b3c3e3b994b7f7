package t3.utils.proxy;

/**
 * How a connection finds its proxy: the global proxy settings, no proxy, or its own proxy.
 */
public enum ListSetting {
	DEFAULT("Use global proxy settings"),
	NONE("No proxy"),
	CUSTOM("Use custom proxy settings");

	private final String description;

	ListSetting(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	/** The mode of the given stored name, DEFAULT for a missing or unknown name. */
	public static ListSetting fromString(String name) {
		for (ListSetting value : values()) {
			// equalsIgnoreCase is false for null, so null gives DEFAULT. A stored "custom" matches
			// CUSTOM.
			if (value.name().equalsIgnoreCase(name)) {
				return value;
			}
		}
		return DEFAULT;
	}
}
