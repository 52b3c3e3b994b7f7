/*
 * Chooses whether values are shown in the current locale or in ISO format, and maps each choice to
 * its label.
 */
package t3.utils.appprops;

/**
 * Locale mode: the current locale or ISO
 */
public enum LocaleMode {
	CURRENT_LOCALE,
	ISO;

	public String toString() {
		if (this.equals(CURRENT_LOCALE)) {
			return "current locale";
		} else if (this.equals(ISO)) {
			return "ISO";
		} else {
			return "";
		}
	}

	/**
	 * A null argument throws NullPointerException; any string other than "current locale" returns
	 * ISO.
	 */
	public static LocaleMode fromString(String s) {
		if (s.equals(CURRENT_LOCALE.toString())) {
			return CURRENT_LOCALE;
		} else if (s.equals(ISO.toString())) {
			return ISO;
		} else {
			return ISO;
		}
	}

}
