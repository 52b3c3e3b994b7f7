/*
 * Lists the characters that file names or database names may not contain, each with its literal
 * text, a display form for messages and a pattern for regex replacement. The one-argument
 * constructor uses the character for all three forms, and the two-argument one changes only the
 * display form. The static methods build a new fixed-size list on each call for PathMatcher to
 * pick by platform.
 */
package t3.utils;

import java.util.Arrays;
import java.util.List;

enum ReservedChar {
    LESS_THAN("<"),
    GREATER_THAN(">"),
    COLON(":"),
    SLASH("/"),
    /**
     * Regex metacharacters carry an escaped pattern, so replaceAll removes the literal character
     * instead of reading it as an operator.
     */
    PIPE("|", "|", "\\|"),
    QUOTATION_MARK("\""),
    BACKSLASH("\\", "\\", "\\\\"),
    QUESTION_MARK("?", "?", "\\?"),
    ASTERISK("*", "*", "\\*"),
    NULL("\0"),
    DOT("."),
    SPACE(" ", "Space"),
    /**
     * Displayed doubled as "&&".
     */
    AMPERSAND("&", "&&"),
    DOLLAR_SIGN("$"),
    /**
     * The display form is the two-character text backslash-n; the regex form also matches a real
     * newline.
     */
    NEW_LINE("\n", "\\n", "\\n"),
    CARRIAGE_RETURN("\r", "\\r", "\\r");

    public final String character;
    public final String stringRepresentation;
    public final String regexCharacter;

    ReservedChar(final String character) {
        this.character = character;
        this.stringRepresentation = character;
        this.regexCharacter = character;
    }

    ReservedChar(final String character, final String stringRepresentation) {
        this.character = character;
        this.regexCharacter = character;
        this.stringRepresentation = stringRepresentation;
    }

    ReservedChar(final String character, final String stringRepresentation, final String regexCharacter) {
        this.character = character;
        this.stringRepresentation = stringRepresentation;
        this.regexCharacter = regexCharacter;
    }

    public static List<ReservedChar> getReservedCharsWindows() {
        return Arrays.asList(
                LESS_THAN, GREATER_THAN, COLON, SLASH, PIPE, QUOTATION_MARK, BACKSLASH, QUESTION_MARK, ASTERISK, NULL, NEW_LINE, CARRIAGE_RETURN);
    }

    /**
     * The Unix set is shorter than the Windows set and contains the ampersand, which the Windows
     * set does not.
     */
    public static List<ReservedChar> getReservedCharsUnix() {
        return Arrays.asList(
                LESS_THAN, GREATER_THAN, COLON, SLASH, PIPE, AMPERSAND);
    }

    public static List<ReservedChar> getInvalidDatabaseNameCharactersUnix() {
        return Arrays.asList(
                SLASH, BACKSLASH, DOT, SPACE, QUOTATION_MARK, DOLLAR_SIGN, NULL);
    }

    /**
     * The Unix database set plus the characters Windows forbids in file names.
     */
    public static List<ReservedChar> getInvalidDatabaseNameCharactersWindows() {
        return Arrays.asList(
                SLASH, BACKSLASH, DOT, SPACE, QUOTATION_MARK, DOLLAR_SIGN, ASTERISK, LESS_THAN, GREATER_THAN, COLON, PIPE, QUESTION_MARK, NULL);
    }
}
