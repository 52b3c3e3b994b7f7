package t3.utils.appprops;

/**
 * How dates are shown: ISO-8601 text or the format of the current locale.
 */
public enum DateDisplayFormat {
    /**
     * ISO text is the same in every locale; CURRENT_LOCALE follows the user's settings.
     */
    ISO,
    CURRENT_LOCALE
}
