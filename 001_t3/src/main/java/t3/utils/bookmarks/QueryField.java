package t3.utils.bookmarks;

/**
 * The fields of a saved collection query (see {@link Bookmark}).
 */
public enum QueryField {
    QUERY("query"),
    PROJECTION("projection"),
    SORT("sort"),
    LIMIT("limit"),
    SKIP("skip"),
    /**
     * The timestamp is saved with the query but is not part of it.
     */
    TIMESTAMP("timestamp");

    private final String fieldValue;

    /**
     * These strings are the keys in the saved files; changing one stops existing entries from
     * matching.
     */
    QueryField(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    /** The key of this field in the saved query document. */
    public String getFieldValue() {
        return fieldValue;
    }
}
