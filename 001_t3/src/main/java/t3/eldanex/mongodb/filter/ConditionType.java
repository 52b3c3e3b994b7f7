package t3.eldanex.mongodb.filter;

/**
 * The operators of a query rule, in the order the operator combo lists them. toString gives the
 * text shown in the combo.
 */
public enum ConditionType {
    /**
     * Declaration order is the order shown in the combo, so new operators go where they should
     * appear.
     */
    EQUALS("equals"),
    NOT_EQUAL("not equals"),
    GT("greater than"),
    GTE("greater than or equal"),
    LT("less than"),
    LTE("less than or equal"),
    LTLT("in range (exclusive)"),
    LELT("in range (lower inclusive)"),
    LTLE("in range (upper inclusive)"),
    LELE("in range (inclusive)"),
    IN("in"),
    NIN("not in"),
    ALL("contains all"),
    CONTAINS("contains"),
    DOES_NOT_CONTAIN("does not contain"),
    STARTS_WITH("starts with"),
    DOES_NOT_START_WITH("does not start with"),
    ENDS_WITH("ends with"),
    DOES_NOT_END_WITH("does not end with"),
    TYPE("has type"),
    DOES_NOT_HAVE_TYPE("does not have type"),
    EXISTS("exists"),
    DOES_NOT_EXIST("does not exist"),
    IS_NULL("is null"),
    IS_NOT_NULL("is not null"),
    TEXT_INDEX_SEARCH("text index search"),
    CUSTOM("custom");

    private final String text;

    ConditionType(String text) {
        this.text = text;
    }

    /**
     * Whether the operator takes a lower and an upper bound.
     */
    public boolean isRangeOperator() {
        // The first pair of letters is the test on the lower bound and the second on the upper
        // one. For example, LELT means lower <= value < upper.
        return this == LTLT || this == LELT || this == LTLE || this == LELE;
    }

    /**
     * The operator shown with the text; EQUALS when none matches.
     */
    public static ConditionType getByString(String text) {
        for (ConditionType t : values()) {
            // The match is exact and case-sensitive: "in" gives IN, but "In" gives EQUALS.
            if (t.text.equals(text))
                return t;
        }
        // Unknown text, and null, fall back to EQUALS.
        return EQUALS;
    }

    @Override
    public String toString() {
        return text;
    }
}
