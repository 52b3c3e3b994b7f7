/*
 * Escapes a string one character at a time into a new builder, and returns null for null input.
 * The quotes flag decides whether ' and " are backslash-escaped. Backslashes and control
 * characters are always escaped.
 */
package t3.utils.json;

/**
 * Escapes text for a JavaScript string literal in single or double quotes: backslashes, quotes,
 * line breaks and other control characters. {@link #ESCAPER} leaves quotes as they are, for names
 * shown as text.
 */
public final class JsEscaper {

    public static final JsEscaper INSTANCE = new JsEscaper(true);
    public static final JsEscaper ESCAPER = new JsEscaper(false);
    /**
     * Both aliases share INSTANCE and escape quotes.
     */
    public static final JsEscaper FIELD_NAME = INSTANCE;
    public static final JsEscaper FIELD_NAME_ESCAPER = INSTANCE;

    private final boolean quotes;

    private JsEscaper(boolean quotes) {
        this.quotes = quotes;
    }

    public String escape(String text) {
        if (text == null) {
            return null;
        }
        // The extra 8 chars leave room for a few escapes before the builder grows.
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (char c : text.toCharArray()) {
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case '"':
                sb.append(quotes ? "\\\"" : "\"");
                break;
            case '\'':
                sb.append(quotes ? "\\'" : "'");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            default:
                if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
