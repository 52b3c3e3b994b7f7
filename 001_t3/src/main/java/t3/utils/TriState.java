package t3.utils;

/**
 * The state of a three-way check box: checked, unchecked, or partly checked.
 */
public enum TriState {
    TRUE,
    FALSE,
    MIDDLE;

    public static TriState fromBoolean(boolean value) {
        return value ? TRUE : FALSE;
    }

    /** true or false; null for MIDDLE. */
    public Boolean toBoolean() {
        // The result is boxed, so unboxing it for MIDDLE throws NullPointerException.
        return this == MIDDLE ? null : this == TRUE;
    }

    /**
     * The state of a group from the state of one more member and the state of the members so far
     * (null for none yet): equal states stay, differing ones give MIDDLE.
     */
    public static TriState and(TriState state, TriState soFar) {
        // Example: TRUE then TRUE gives TRUE, and a FALSE member after that gives MIDDLE, which
        // then stays MIDDLE. A null state keeps soFar.
        if (soFar == null || soFar == state) {
            return state;
        }
        if (state == null) {
            return soFar;
        }
        return MIDDLE;
    }
}
