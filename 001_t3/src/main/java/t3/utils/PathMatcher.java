/*
 * Checks database names, collection names and namespace length against naming rules and produces
 * readable error messages, and detects or replaces characters and device names that the current
 * platform forbids in file names. The name validators return a list of messages, where an empty
 * list means the name passed; the namespace check returns one message, or an empty string when it
 * passes. Each method asks Platform.isWindows() on every call and takes the matching character set
 * from ReservedChar. No mutable state is shared between calls.
 */
package t3.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class PathMatcher {

    /**
     * Matched against the upper-cased name, so "con" and "Con" both count as reserved.
     */
    private static final List<String> WINDOWS_RESERVED_NAMES = Arrays.asList(
            "CON", "PRN", "AUX", "NUL",
            "COM1", "COM2", "COM3", "COM4", "COM5", "COM6", "COM7", "COM8", "COM9",
            "LPT1", "LPT2", "LPT3", "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9");

    /**
     * Joins each display form with ", ", which assumes a non-empty list; on Unix this gives "<, >,
     * :, /, |, &&".
     */
    public static String getReservedCharsDescription() {
        List<ReservedChar> reservedChars;
        if (Platform.isWindows()) {
            reservedChars = ReservedChar.getReservedCharsWindows();
        } else {
            reservedChars = ReservedChar.getReservedCharsUnix();
        }

        StringBuilder message = new StringBuilder();
        message.append(reservedChars.get(0).stringRepresentation);
        for (int i = 1; i < reservedChars.size(); ++i) {
            message.append(", ").append(reservedChars.get(i).stringRepresentation);
        }

        return message.toString();
    }

    /**
     * Same names as WINDOWS_RESERVED_NAMES, but kept as a separate literal, so a change to one
     * list is not reflected in the other.
     */
    public static String getReservedNamesDescription() {
        return "CON, PRN, AUX, NUL\n" +
                "COM1, COM2, COM3, COM4, COM5, COM6, COM7, COM8, COM9\n" +
                "LPT1, LPT2, LPT3, LPT4, LPT5, LPT6, LPT7, LPT8, LPT9";
    }

    public static List<String> validateDatabaseName(final @Nullable String name) {
        return validateDatabaseNameWithPrefix(name, "");
    }

    /**
     * A null name returns its single message at once, because the later checks call methods on it.
     * An empty name gets only the empty message, since it has no characters and is under 64 long.
     * A prefix of "source" gives "The source database name cannot be empty".
     */
    public static List<String> validateDatabaseNameWithPrefix(final @Nullable String name, final String prefix) {
        List<String> errors = new ArrayList<>();
        String prefixWithSpace = prefix.isEmpty() ? "" : prefix + " ";
        if (name == null) {
            errors.add("The " + prefixWithSpace + "database name cannot be empty");
            return errors;
        }
        if (name.isEmpty()) {
            errors.add("The " + prefixWithSpace + "database name cannot be empty");
        }
        // A name of 64 characters fails and one of 63 passes.
        if (name.length() >= 64) {
            errors.add("The " + prefixWithSpace + "database name must have fewer than 64 characters");
        }

        List<ReservedChar> reservedChars;
        if (Platform.isWindows()) {
            reservedChars = ReservedChar.getInvalidDatabaseNameCharactersWindows();
        } else {
            reservedChars = ReservedChar.getInvalidDatabaseNameCharactersUnix();
        }
        for (ReservedChar reservedChar : reservedChars) {
            // Each offending character adds its own message; the quoted text is the enum
            // constant's name, such as SLASH, not the character itself.
            if (name.contains(reservedChar.character)) {
                errors.add("The " + prefixWithSpace + "database name (" + name + ") contains an invalid character: '"
                        + reservedChar + "'");
            }
        }

        return errors;
    }

    public static List<String> validateCollectionName(final @Nullable String name) {
        return validateCollectionNameWithPrefix(name, "");
    }

    public static List<String> validateCollectionNameWithPrefix(final @Nullable String name, final String prefix) {
        List<String> errors = new ArrayList<>();
        String prefixWithSpace = prefix.isEmpty() ? "" : prefix + " ";
        if (name == null) {
            errors.add("The " + prefixWithSpace + "collection name cannot be empty");
            return errors;
        }
        if (name.isEmpty()) {
            errors.add("The " + prefixWithSpace + "collection name cannot be empty");
        }
        // "$" is rejected anywhere in the name, not only at the start.
        if (name.contains("$")) {
            errors.add("The " + prefixWithSpace + "collection name (" + name + ") contains an invalid character: '$'");
        }
        if (name.contains("\0")) {
            errors.add("The " + prefixWithSpace + "collection name (" + name + ") contains an invalid 'null' character");
        }
        // Matches only the lower-case prefix, so "system.profile" fails and "System.profile"
        // passes.
        if (name.startsWith("system.")) {
            errors.add("The " + prefixWithSpace + "collection name (" + name + ") cannot start with 'system.'");
        }

        return errors;
    }

    public static String validateNamespaceLength(final String databaseName, final String collectionName) {
        String namespace = databaseName + "." + collectionName;
        // Counts bytes in the platform default charset, not characters; the joining dot adds one,
        // and 121 bytes fails while 120 passes.
        int namespaceLength = namespace.getBytes().length;
        if (namespaceLength > 120) {
            return "The namespace of the collection (" + databaseName + "." + collectionName + ") is longer than 120 bytes";
        }
        return "";
    }

    /**
     * Stops at the first reserved character found.
     */
    public static boolean containsReservedChar(final String name) {
        List<ReservedChar> reservedChars;
        if (Platform.isWindows()) {
            reservedChars = ReservedChar.getReservedCharsWindows();
        } else {
            reservedChars = ReservedChar.getReservedCharsUnix();
        }
        for (ReservedChar reservedChar : reservedChars) {
            if (name.contains(reservedChar.character)) {
                return true;
            }
        }
        return false;
    }

    public static String replaceReservedChars(final String name, final String replacement) {
        List<ReservedChar> reservedChars;
        if (Platform.isWindows()) {
            reservedChars = ReservedChar.getReservedCharsWindows();
        } else {
            reservedChars = ReservedChar.getReservedCharsUnix();
        }

        String cleanName = name;
        for (ReservedChar reservedChar : reservedChars) {
            if (name.contains(reservedChar.character)) {
                // The presence test uses the literal character, but replaceAll needs the regex
                // form because | \ ? * are regex metacharacters; on Unix "a:b|c" with "_" becomes
                // "a_b_c".
                cleanName = cleanName.replaceAll(reservedChar.regexCharacter, replacement);
            }
        }
        return cleanName;
    }

    public static boolean isReservedWindowsName(final String name) {
        // Off Windows no name is reserved, so this is always false there.
        if (Platform.isWindows()) {
            return WINDOWS_RESERVED_NAMES.contains(name.toUpperCase());
        }
        return false;
    }
}
