package t3.eldanex.sqlmigration;

/**
 * What the elements of a new array field hold.
 */
public enum ArrayContentType {
    OBJECT_WITH_AUTO_FIELDS("Objects with a field for each column"),
    OBJECT_WITHOUT_FIELDS("Objects without fields (add them later)");

    /**
     * The text shown to the user for each choice.
     */
    private final String description;

    ArrayContentType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
