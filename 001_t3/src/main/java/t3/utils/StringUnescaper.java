package t3.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Resolves the escape sequences (octal, hex, unicode and single-character escapes) in a string literal
 * written into the shell.
 */
class StringUnescaper {

    /**
     * Every key is a backslash plus one distinct character, so at most one entry can match at a
     * position, and the unspecified HashMap iteration order does not change the result.
     */
    static final Map<String, Character> escapeMap = new HashMap<String, Character>();
    static {
        escapeMap.put("\\b", '\b');
        escapeMap.put("\\f", '\f');
        escapeMap.put("\\n", '\n');
        escapeMap.put("\\r", '\r');
        escapeMap.put("\\t", '\t');
        escapeMap.put("\\v", (char)11);
        escapeMap.put("\\0", (char)0);
        escapeMap.put("\\'", '\'');
        escapeMap.put("\\\"", '"');
        escapeMap.put("\\\\", '\\');
    }

    private String remaining;
    private final StringBuilder output;

    public StringUnescaper(String quoted) {
        this.remaining = quoted;
        this.output = new StringBuilder();
    }

    /**
     * Each call to unescapeNext must shorten remaining by at least one character, or this loop
     * never ends. The input is consumed, so a second call returns the same output again.
     */
    public String unescape() {
        while (!remaining.isEmpty()) {
            unescapeNext();
        }
        return output.toString();
    }

    private void unescapeNext() {

        // An octal escape sequence is checked first.
        // It represents a character by its code written in octal.
        Matcher octalMatcher = MongoStrings.OCTAL_ESCAPE.matcher(remaining);
        // matches() must cover all of the remaining text, but only the text up to the end of group
        // 1 is consumed; the rest is left for the next step.
        if (octalMatcher.matches()) {
            String contents = octalMatcher.group(1);
            // The cast keeps the low 16 bits; for example "101" in octal is 65, giving 'A'.
            output.append((char)Integer.parseInt(contents, 8));
            remaining = remaining.substring(octalMatcher.end(1));
            return;
        }

        Matcher hexMatcher = MongoStrings.HEX_ESCAPE.matcher(remaining);
        if (hexMatcher.matches()) {
            String contents = hexMatcher.group(1);
            output.append((char)Integer.parseInt(contents, 16));
            remaining = remaining.substring(hexMatcher.end(1));
            return;
        }

        Matcher unicodeMatcher = MongoStrings.UNICODE_ESCAPE.matcher(remaining);
        if (unicodeMatcher.matches()) {
            String contents = unicodeMatcher.group(1);
            output.append((char)Integer.parseInt(contents, 16));
            remaining = remaining.substring(unicodeMatcher.end(1));
            return;
        }

        // replace characters like \n, \t, etc. with their actual Unicode value.
        for (Map.Entry<String,Character> entry : escapeMap.entrySet()) {
            final String escape = entry.getKey();
            final Character code = entry.getValue();
            // Reached only when no numeric escape matched, so the "\\0" entry applies only where
            // the octal pattern did not accept the text.
            if (remaining.startsWith(escape)) {
                output.append(code);
                remaining = remaining.substring(escape.length());
                return;
            }
        }

        // A backslash that does not start a recognized escape sequence is dropped.
        if (remaining.startsWith("\\")) {
            // For example "\q" yields "q".
            remaining = remaining.substring(1);
            return;
        }

        output.append(remaining.charAt(0));
        remaining = remaining.substring(1);
    }
}
