package t3.utils.export;

/**
 * What copying a collection does when the target collection already exists.
 */
public enum CollectionCopyMode {
    APPEND("Append to the existing target collection"),
    REPLACE_TARGET("Drop the target collection and replace it"),
    CREATE_NEW_TARGET("Copy to a new collection with a different name");

    private final String longDescription;

    CollectionCopyMode(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * Sentence shown to the user for the mode; toString still gives the constant name.
     */
    public String toLongDescription() {
        return longDescription;
    }
}
