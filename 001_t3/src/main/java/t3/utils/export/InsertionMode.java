package t3.utils.export;

/**
 * What an import or copy does with documents whose _id is already in the target collection
 * (or with the target collection itself).
 */
public enum InsertionMode {
    /**
     * This mode acts on the target collection as a whole; the others decide per document.
     */
    DROP_EXISTING_COLLECTION("Drop collection first if it already exists"),
    OVERWRITE_EXISTING("Overwrite documents with same _id"),
    SKIP("Skip documents with existing _id"),
    INSERT_WITH_NEW_ID_ON_CLASH("Insert with new _id if _id exists"),
    ALWAYS_INSERT_WITH_NEW_ID("Always insert with new _id"),
    ABORT("Abort if _id already exists");

    private final String longDescription;

    InsertionMode(String longDescription) {
        this.longDescription = longDescription;
    }

    /**
     * Sentence shown to the user; toString still gives the constant name.
     */
    public String toLongDescription() {
        return longDescription;
    }
}
