/*
 * Holds the CSV export and import settings as public mutable fields and saves them to and from a
 * plain map. toMap stores every setting under its own field name, with chars as one-character
 * strings and enums as their constant names. fromMap reads the same keys back onto a fresh default
 * instance, so a map saved by toMap round-trips. equals and hashCode both compare the saved maps,
 * and describe renders the import settings as text.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.utils.export.CollationConverter;

/**
 * Settings of a CSV export (fields, format) and of a CSV import (parsing, column mapping).
 */
public class CsvOptions {

    /**
     * Saved by constant name in toMap and read back with valueOf in fromMap, so renaming a
     * constant makes older saved maps fail to load.
     */
    public enum EmptyFieldImportStrategy {
        MAKE_NULL, MAKE_EMPTY_STRING, EXCLUDE
    }

    // export
    public List<String> fields = new ArrayList<>();
    public String presetName = "Excel";
    public char delimiter = ',';
    /**
     * Boxed so it can be null; toMap saves null, and fromMap checks containsKey rather than the
     * value, so a saved null is restored as null instead of the default quote.
     */
    public Character quoteChar = '"';
    public boolean unixLineEndings = false;
    public boolean escapeControlChars = true;
    public boolean nullAsEmpty = true;
    public boolean addHeaders = true;

    // import
    public char textQualifier = '"';
    public int skipLines = 0;
    public boolean noHeader = false;
    public List<String> headers;
    /**
     * targetFieldNames, ignoredColumns and columnTypes are read by the same column index in
     * describe; the arrays may be shorter than the name list, and describe checks each index
     * against the array length.
     */
    public List<String> targetFieldNames;
    public Boolean[] nullFlags;
    public Boolean[] ignoredColumns;
    public CollationConverter[] columnTypes;
    public boolean trimLeading = false;
    public boolean trimTrailing = false;
    public EmptyFieldImportStrategy emptyFieldStrategy = EmptyFieldImportStrategy.MAKE_NULL;
    public boolean unescapeControlCharacters = false;
    public boolean disableArrayDetection = false;
    public boolean flatten = false;

    /**
     * fields is copied into a new list, headers and targetFieldNames are put as the same list
     * objects, and the Boolean arrays are wrapped with Arrays.asList, so equality of two maps
     * compares array contents element by element.
     */
    public Map toMap() {
        Map m = new HashMap<>();
        m.put("fields", new ArrayList<>(fields));
        m.put("presetName", presetName);
        m.put("delimiter", String.valueOf(delimiter));
        m.put("quoteChar", quoteChar == null ? null : String.valueOf(quoteChar));
        m.put("unixLineEndings", unixLineEndings);
        m.put("escapeControlChars", escapeControlChars);
        m.put("nullAsEmpty", nullAsEmpty);
        m.put("addHeaders", addHeaders);
        m.put("textQualifier", String.valueOf(textQualifier));
        m.put("skipLines", skipLines);
        m.put("noHeader", noHeader);
        m.put("headers", headers);
        m.put("targetFieldNames", targetFieldNames);
        m.put("nullFlags", nullFlags == null ? null : Arrays.asList(nullFlags));
        m.put("ignoredColumns", ignoredColumns == null ? null : Arrays.asList(ignoredColumns));
        // Unlike the other nullable settings, columnTypes is left out of the map when null rather
        // than stored as null; fromMap treats a missing key and a null value the same.
        if (columnTypes != null) {
            List<String> types = new ArrayList<>();
            for (CollationConverter t : columnTypes) {
                types.add(t.name());
            }
            m.put("columnTypes", types);
        }
        m.put("trimLeading", trimLeading);
        m.put("trimTrailing", trimTrailing);
        m.put("emptyFieldStrategy", emptyFieldStrategy.name());
        m.put("unescapeControlCharacters", unescapeControlCharacters);
        m.put("disableArrayDetection", disableArrayDetection);
        m.put("flatten", flatten);
        return m;
    }

    /**
     * Keys missing from the map keep their defaults.
     */
    public static CsvOptions fromMap(Map m) {
        // A null map gives an all-default instance.
        CsvOptions o = new CsvOptions();
        if (m == null) {
            return o;
        }
        // Values are cast without checks, so a key holding the wrong type throws
        // ClassCastException.
        if (m.get("fields") != null) o.fields = new ArrayList<>((List<String>) m.get("fields"));
        // containsKey is used here, so a stored null replaces the "Excel" default with null.
        if (m.containsKey("presetName")) o.presetName = (String) m.get("presetName");
        // Only the first character of the stored string is used; an empty string throws
        // StringIndexOutOfBoundsException.
        if (m.get("delimiter") != null) o.delimiter = ((String) m.get("delimiter")).charAt(0);
        if (m.containsKey("quoteChar")) o.quoteChar = m.get("quoteChar") == null ? null : ((String) m.get("quoteChar")).charAt(0);
        if (m.get("unixLineEndings") != null) o.unixLineEndings = (Boolean) m.get("unixLineEndings");
        if (m.get("escapeControlChars") != null) o.escapeControlChars = (Boolean) m.get("escapeControlChars");
        if (m.get("nullAsEmpty") != null) o.nullAsEmpty = (Boolean) m.get("nullAsEmpty");
        if (m.get("addHeaders") != null) o.addHeaders = (Boolean) m.get("addHeaders");
        if (m.get("textQualifier") != null) o.textQualifier = ((String) m.get("textQualifier")).charAt(0);
        // Any Number is accepted and truncated to int, e.g. a stored 3L or 3.0 both give 3.
        if (m.get("skipLines") != null) o.skipLines = ((Number) m.get("skipLines")).intValue();
        if (m.get("noHeader") != null) o.noHeader = (Boolean) m.get("noHeader");
        if (m.get("headers") != null) o.headers = new ArrayList<>((List<String>) m.get("headers"));
        if (m.get("targetFieldNames") != null) o.targetFieldNames = new ArrayList<>((List<String>) m.get("targetFieldNames"));
        if (m.get("nullFlags") != null) o.nullFlags = ((List<Boolean>) m.get("nullFlags")).toArray(new Boolean[0]);
        if (m.get("ignoredColumns") != null) o.ignoredColumns = ((List<Boolean>) m.get("ignoredColumns")).toArray(new Boolean[0]);
        if (m.get("columnTypes") != null) {
            List<String> types = (List<String>) m.get("columnTypes");
            o.columnTypes = new CollationConverter[types.size()];
            for (int i = 0; i < types.size(); i++) {
                // valueOf needs an exact constant name; an unknown name throws
                // IllegalArgumentException and the whole load fails.
                o.columnTypes[i] = CollationConverter.valueOf(types.get(i));
            }
        }
        if (m.get("trimLeading") != null) o.trimLeading = (Boolean) m.get("trimLeading");
        if (m.get("trimTrailing") != null) o.trimTrailing = (Boolean) m.get("trimTrailing");
        if (m.get("emptyFieldStrategy") != null) o.emptyFieldStrategy = EmptyFieldImportStrategy.valueOf((String) m.get("emptyFieldStrategy"));
        if (m.get("unescapeControlCharacters") != null) o.unescapeControlCharacters = (Boolean) m.get("unescapeControlCharacters");
        if (m.get("disableArrayDetection") != null) o.disableArrayDetection = (Boolean) m.get("disableArrayDetection");
        if (m.get("flatten") != null) o.flatten = (Boolean) m.get("flatten");
        return o;
    }

    /**
     * Options are equal when they save to the same map (a CSV export unit compares its options).
     */
    @Override
    public boolean equals(Object o) {
        // Builds two full maps per call; because the arrays appear as lists, two instances with
        // equal but distinct arrays compare equal.
        return o instanceof CsvOptions && toMap().equals(((CsvOptions) o).toMap());
    }

    @Override
    public int hashCode() {
        // Hashes the same map that equals compares, so equal options always hash alike.
        return toMap().hashCode();
    }

    /**
     * The import options as indented lines, for the task description.
     */
    public String describe() {
        // Covers only the import settings; the export fields such as the preset and quote
        // character are not shown.
        StringBuilder sb = new StringBuilder();
        // A tab is written as the two characters \t so it is visible in the text.
        sb.append("\n  Delimiter: ").append(delimiter == '\t' ? "\\t" : String.valueOf(delimiter));
        sb.append("\n  Text qualifier: ").append(textQualifier);
        sb.append("\n  Skipped lines: ").append(skipLines);
        sb.append("\n  Header row: ").append(noHeader ? "no" : "yes");
        sb.append("\n  Empty fields: ").append(emptyFieldStrategy);
        sb.append("\n  Trim leading spaces: ").append(trimLeading);
        sb.append("\n  Trim trailing spaces: ").append(trimTrailing);
        sb.append("\n  Unescape control characters: ").append(unescapeControlCharacters);
        // The flags are shown negated, e.g. flatten = false prints "Infer document structure:
        // true".
        sb.append("\n  Infer document structure: ").append(!flatten);
        sb.append("\n  Detect arrays: ").append(!disableArrayDetection);
        if (targetFieldNames != null) {
            sb.append("\n  Fields: ");
            for (int i = 0; i < targetFieldNames.size(); i++) {
                // A column counts as ignored only when its entry is Boolean.TRUE; a null entry or
                // an index past the array end is listed.
                if (ignoredColumns != null && i < ignoredColumns.length && Boolean.TRUE.equals(ignoredColumns[i])) {
                    continue;
                }
                sb.append("\n    ").append(targetFieldNames.get(i));
                if (columnTypes != null && i < columnTypes.length) {
                    // Uses the converter's name field here, whereas toMap saves the enum constant
                    // name().
                    sb.append(" (").append(columnTypes[i].name).append(")");
                }
            }
        }
        return sb.toString();
    }
}
