/*
 * Scopes an export can start from; only the last three, from SINGLE_COLLECTION on, are flagged as
 * covering one collection.
 */
package t3.utils.export;

public enum ExportRequest {
    SERVER(false),
    DATABASES(false),
    COLLECTIONS_FROM_DIFFERENT_DATABASES(false),
    MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE(false),
    SINGLE_COLLECTION(true),
    CURRENT_QUERY_RESULT(true),
    SELECTED_DOCUMENTS(true);

    public final boolean isSingleCollection;

    ExportRequest(boolean isSingleCollection) {
        this.isSingleCollection = isSingleCollection;
    }
}
