/*
 * Enumerates the kinds of edits made to a document's fields, values and array elements.
 */
package app.utils.docsview;

public enum DocumentChangeType {
    FIELD_REMOVED,
    VALUE_EDITED,
    FIELD_RENAMED,
    KEY_ADDED,
    NEW_VALUE_ADDED,
    ELEMENT_REMOVED,
    ELEMENT_ADDED
}
