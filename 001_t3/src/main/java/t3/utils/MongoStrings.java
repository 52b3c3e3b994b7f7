package t3.utils;

import java.util.regex.Pattern;

/**
 * Strings of the mongo shell language: escaping and unescaping of string literals.
 */
public final class MongoStrings {

    /** A backslash and one to three octal digits (at most \377), then the rest of the text. */
    public static final Pattern OCTAL_ESCAPE = Pattern.compile("\\\\([0-3][0-7]{0,2}|[4-7][0-7]?).*", Pattern.DOTALL);

    /** \xHH, then the rest of the text. */
    public static final Pattern HEX_ESCAPE = Pattern.compile("\\\\x([0-9a-fA-F]{2}).*", Pattern.DOTALL);

    /** \\uHHHH, then the rest of the text. */
    public static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4}).*", Pattern.DOTALL);

    private MongoStrings() {
    }

    /** The text for the inside of a double-quoted shell string. */
    public static String escape(String text) {
        // The capacity leaves room for a few escapes; text must not be null.
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (char c : text.toCharArray()) {
            switch (c) {
            case '\\':
                sb.append("\\\\");
                break;
            case '"':
                sb.append("\\\"");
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
            default:
                if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /** The characters the escapes of a shell string literal stand for. */
    public static String unescapeString(String text) {
        // null stays null.
        return text == null ? null : new StringUnescaper(text).unescape();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** Source text as shown when it cannot be formatted: trimmed, with "\n" line endings. */
    public static String formatSource(String source) {
        // "\r\n" is replaced before a lone "\r", so a Windows line ending becomes one "\n", not
        // two.
        return source == null ? "" : source.replace("\r\n", "\n").replace('\r', '\n').trim();
    }
}
