package t3.utils;

/**
 * The outcome of checking a field name: valid, or the first rule it breaks.
 */
public enum NameCheckResult {
    IS_VALID,
    IS_EMPTY,
    STARTS_WITH_DOLLAR_SIGN,
    CONTAINS_NULL_CHAR,
    CONTAINS_DOT
}
