package t3.utils.sqlexport.mongomappings;

/**
 * Whether the target table is dropped before it is created again.
 */
public enum DropMode {
    NO_DROP("Don't drop"),
    DROP("Drop table"),
    DROP_CASCADE("Drop table (cascade)");

    /**
     * Only for display: a stored mapping keeps the constant's name, so renaming a constant breaks
     * reading stored mappings.
     */
    private final String description;

    DropMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
