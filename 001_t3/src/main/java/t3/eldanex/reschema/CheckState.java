package t3.eldanex.reschema;

/**
 * Check mark of a field in a field selection tree; a parent with some checked children is
 * PARTIALLY_CHECKED.
 */
public enum CheckState {
    /**
     * Declaration order fixes ordinal(), so add new states at the end.
     */
    CHECKED,
    UNCHECKED,
    PARTIALLY_CHECKED
}
