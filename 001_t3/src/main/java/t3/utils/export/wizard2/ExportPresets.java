package t3.utils.export.wizard2;

/**
 * Export options with the choices a kind of view starts with; the view then sets the sources,
 * and enables the cursor and selection choices when it has them.
 */
public final class ExportPresets {

    private ExportPresets() {
    }

    /**
     * Entire collection and current query result.
     */
    public static ExportOptions createOptionsWithBAndC() {
        // Flags not set stay false and the sources stay null until the view fills them in.
        ExportOptions o = new ExportOptions();
        o.entireCollectionEnabled = true;
        o.currentResultEnabled = true;
        return o;
    }

    /**
     * Default, find and aggregation views start alike. Each call returns a new instance, so one
     * caller's changes do not reach another.
     */
    public static ExportOptions createDefaultOptions() {
        return createOptionsWithBAndC();
    }

    public static ExportOptions createFindQueryOptions() {
        return createOptionsWithBAndC();
    }

    public static ExportOptions createAggregationOptions() {
        return createOptionsWithBAndC();
    }

    /**
     * Document list and selected documents.
     */
    public static ExportOptions createOptionsWithDAndE() {
        // Sets the flags that enable the document list (output) and the selected documents
        // (filter).
        ExportOptions o = new ExportOptions();
        o.useMongodump = true;
        o.includeIndexes = true;
        return o;
    }

    /**
     * Document list only.
     */
    public static ExportOptions createOptionsWithD() {
        ExportOptions o = new ExportOptions();
        o.useMongodump = true;
        return o;
    }
}
