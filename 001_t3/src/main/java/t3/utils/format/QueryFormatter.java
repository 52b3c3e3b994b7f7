package t3.utils.format;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

/**
 * Pretty prints the query of an editor and keeps the caret at the same place in the code.
 */
public class QueryFormatter {

    /**
     * @return the formatted text and the caret offset in it, or null when the text cannot be parsed
     */
    public Pair<String, Integer> format(String text, int caretOffset) {
        String formatted;
        try {
            formatted = CodeFormatter.formatString(text);
        } catch (RuntimeException e) {
            Logger.debug(e, "Query not formatted");
            return null;
        }
        return new Pair<>(formatted, mapOffset(text, caretOffset, formatted));
    }

    /**
     * The caret is put after as many non-blank characters as preceded it before formatting.
     */
    static int mapOffset(String text, int offset, String formatted) {
        int code = 0;
        // An offset past the end is clamped to the text length. A negative offset counts nothing.
        for (int i = 0; i < Math.min(offset, text.length()); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                code++;
            }
        }
        int i = 0;
        // Example: in "a  =1" with the caret at 3, one non-blank character ("a") comes before the
        // caret. In "a = 1" the walk stops at 1, and the step below moves it to 2, before "=".
        while (i < formatted.length() && code > 0) {
            if (!Character.isWhitespace(formatted.charAt(i))) {
                code--;
            }
            i++;
        }
        // A caret before code stays before that code, not before the blanks put in front of it.
        if (offset < text.length() && !Character.isWhitespace(text.charAt(offset))) {
            while (i < formatted.length() && Character.isWhitespace(formatted.charAt(i))) {
                i++;
            }
        }
        return i;
    }
}
