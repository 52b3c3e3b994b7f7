package t3.utils.bson2.sql;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Rules for identifiers in the SQL query language: a plain identifier is a letter or underscore
 * followed by letters, digits or underscores, and no keyword. Any other name is written in square
 * brackets, backticks or double quotes.
 */
public final class SqlIdentifiers {

    /**
     * Only ASCII letters count, so a name with any other character needs quoting.
     */
    private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
            "SELECT", "DISTINCT", "FROM", "WHERE", "GROUP", "BY", "ORDER", "ASC", "DESC", "LIMIT",
            "OFFSET", "AND", "OR", "NOT", "IN", "LIKE", "IS", "NULL", "BETWEEN", "AS", "TRUE",
            "FALSE", "HAVING", "JOIN", "ON", "COUNT", "SUM", "AVG", "MIN", "MAX"));

    private SqlIdentifiers() {
    }

    public static boolean isPlainIdentifier(String name) {
        // The null check comes first because isKeyword would throw on null.
        return name != null && PLAIN.matcher(name).matches() && !isKeyword(name);
    }

    static boolean isKeyword(String word) {
        // Locale.ROOT keeps the case-insensitive match independent of the default locale.
        return KEYWORDS.contains(word.toUpperCase(Locale.ROOT));
    }
}
