package app.utils.docsview;

import t3.utils.codec.query.CollectionCursor;

/**
 * Identifies one operation started on documents (a query, a count, a copy...): tasks are registered
 * under it, views compare it with their current operation, and results are released through it.
 * Two instances are equal only when they are the same object.
 */
public class DocumentChange {

    /**
     * The query the operation runs, or null when it runs none.
     */
    private final CollectionCursor cursor;

    /**
     * Used for operations that run no query.
     */
    public DocumentChange() {
        this(null);
    }

    /**
     * No equals or hashCode is overridden, so each operation stays distinct even when two share
     * one cursor.
     */
    public DocumentChange(CollectionCursor cursor) {
        this.cursor = cursor;
    }

    public CollectionCursor getCursor() {
        return cursor;
    }
}
