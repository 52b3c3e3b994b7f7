package t3.utils;

/**
 * The outcome of checking a field name: valid, or the first rule it breaks.
 */
public enum NameCheckResult {
    IS_VALID,
    IS_EMPTY,
    STARTS_WITH_DOLLAR_SIGN,
    CONTAINS_NULL_CHAR,
    CONTAINS_DOT;

    /** The message telling the user what is wrong with the name. */
    public String getMessage() {
        // Each message is a full sentence ending in a period, ready to show.
        switch (this) {
            case IS_EMPTY:
                return "The field name must not be empty.";
            case STARTS_WITH_DOLLAR_SIGN:
                return "The field name must not start with '$'.";
            case CONTAINS_NULL_CHAR:
                return "The field name must not contain the null character.";
            case CONTAINS_DOT:
                return "The field name must not contain '.'.";
            default:
                // Reached only for IS_VALID, since every other constant has its own case.
                return "The field name is valid.";
        }
    }
}
