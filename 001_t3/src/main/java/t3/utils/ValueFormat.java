package t3.utils;

/**
 * How a value is written out: the value alone, the field with its full path name, sort clause
 * values, or with long binary blobs cut off.
 */
public enum ValueFormat {
    NONE,
    FIELD_VALUE_ONLY,
    FIELD_WITH_FULL_PATHNAME,
    SORT_CLAUSE,
    CUT_OFF_BINARY_BLOBS
}
