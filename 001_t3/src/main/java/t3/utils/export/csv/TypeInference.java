package t3.utils.export.csv;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import app.utils.document.FieldType;
import t3.utils.export.CollationConverter;

/**
 * Guesses the type of CSV columns from sample values and converts cell text to typed values.
 */
public final class TypeInference {

    private TypeInference() {
    }

    /**
     * The narrowest type every non-empty sample converts to; STRING when there are no samples.
     */
    public static CollationConverter inferType(String[] samples) {
        // Tried narrowest first, so the order decides the result: {"1", "3000000000"} fails INT32
        // on the overflow and gives INT64; {"1", "2.5"} gives DOUBLE.
        CollationConverter[] candidates = {CollationConverter.INT32, CollationConverter.INT64, CollationConverter.DOUBLE,
                CollationConverter.DECIMAL128, CollationConverter.BOOLEAN, CollationConverter.DATE, CollationConverter.OBJECT_ID};
        boolean any = false;
        for (String s : samples) {
            if (s != null && !s.isEmpty()) {
                any = true;
                break;
            }
        }
        // Samples that are all null or empty give STRING.
        if (!any) {
            return CollationConverter.STRING;
        }
        for (CollationConverter candidate : candidates) {
            boolean all = true;
            for (String s : samples) {
                if (s == null || s.isEmpty()) {
                    continue;
                }
                // convert falls back to STRING when text does not fit, so a type other than the
                // candidate's means the sample failed.
                if (!candidate.type.equals(convert(candidate, s).getFirst())) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return candidate;
            }
        }
        return CollationConverter.STRING;
    }

    /**
     * Converts the text to the given type. Text that does not fit the type stays a string, so the
     * first element tells whether the conversion succeeded.
     */
    public static Pair<FieldType, Object> convert(CollationConverter type, String value) {
        if (value == null) {
            return new Pair<>(FieldType.NULL, null);
        }
        // Trimmed only for parsing; the untrimmed text is what a failed conversion returns.
        String v = value.trim();
        try {
            switch (type) {
                case INT32:
                    // Text such as "1.0" or a value beyond int range throws and ends up as a
                    // string.
                    return new Pair<>(FieldType.NUMBER_INT, Integer.parseInt(v));
                case INT64:
                    return new Pair<>(FieldType.NUMBER_LONG, Long.parseLong(unwrap(v, "NumberLong")));
                case DOUBLE:
                    return new Pair<>(FieldType.NUMBER, Double.parseDouble(v));
                case DECIMAL128:
                    return new Pair<>(FieldType.NUMBER_DECIMAL, Decimal128.parse(unwrap(v, "NumberDecimal")));
                case BOOLEAN:
                    // Only true or false in any letter case; "yes" or "1" stay strings.
                    if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
                        return new Pair<>(FieldType.BOOLEAN, Boolean.parseBoolean(v));
                    }
                    break;
                case DATE:
                    // parseDate returns null instead of throwing, hence the explicit check.
                    Date date = parseDate(unwrap(v, "ISODate"));
                    if (date != null) {
                        return new Pair<>(FieldType.DATE, date);
                    }
                    break;
                case OBJECT_ID:
                    String hex = unwrap(v, "ObjectId");
                    // Invalid hex is checked here because the ObjectId constructor would throw an
                    // exception the catch below does not handle.
                    if (ObjectId.isValid(hex)) {
                        return new Pair<>(FieldType.OBJECT_ID, new ObjectId(hex));
                    }
                    break;
                case NULL:
                    return new Pair<>(FieldType.NULL, null);
                default:
                    break;
            }
        } catch (NumberFormatException ex) {
            // stays a string
        }
        // The original value, not the trimmed one, is kept.
        return new Pair<>(FieldType.STRING, value);
    }

    /**
     * Group 1 is the wrapper name and group 2 the content, with optional double quotes:
     * NumberLong("42") gives "42".
     */
    private static final Pattern SHELL_FORM = Pattern.compile("(\\w+)\\(\"?([^\"]*)\"?\\)");

    /** The value inside the shell form the CSV export writes, as NumberLong("1") or NumberLong(1); else the text itself. */
    private static String unwrap(String v, String name) {
        Matcher m = SHELL_FORM.matcher(v);
        // The wrapper must match the type being converted, so ISODate(...) given to INT64 stays
        // unchanged and fails to parse.
        return m.matches() && m.group(1).equals(name) ? m.group(2) : v;
    }

    private static Date parseDate(String v) {
        try {
            // A full instant in UTC form, ending in Z.
            return Date.from(Instant.parse(v));
        } catch (DateTimeParseException ex) {
            // try a plain date
        }
        try {
            // A plain ISO date is taken as midnight UTC.
            return Date.from(LocalDate.parse(v).atStartOfDay().toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    /**
     * True when the dotted names can be turned into nested documents: no empty part, no part
     * starting with '$', and no name that is both a value and a parent of another name.
     */
    public static boolean isValidFieldNames(List<String> names) {
        Set<String> leaves = new HashSet<>();
        Set<String> parents = new HashSet<>();
        for (String name : names) {
            if (name == null || name.isEmpty()) {
                return false;
            }
            // The -1 limit keeps trailing empty parts, so "a." is rejected like "a..b"; without it
            // "a." would split to just "a".
            String[] parts = name.split("\\.", -1);
            StringBuilder prefix = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].isEmpty() || parts[i].startsWith("$")) {
                    return false;
                }
                if (i > 0) {
                    prefix.append('.');
                }
                prefix.append(parts[i]);
                // Only proper prefixes are parents: "a.b.c" adds "a" and "a.b".
                if (i < parts.length - 1) {
                    parents.add(prefix.toString());
                }
            }
            // A duplicate name is invalid.
            if (!leaves.add(name)) {
                return false;
            }
        }
        // Example: "a" and "a.b" together are invalid, because "a" would be both a value and a
        // document.
        for (String parent : parents) {
            if (leaves.contains(parent)) {
                return false;
            }
        }
        return true;
    }
}
