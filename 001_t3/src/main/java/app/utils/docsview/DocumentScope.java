/*
 * Lists the scopes a document operation can cover, from the current document to all documents,
 * with field-present variants.
 */
package app.utils.docsview;

public enum DocumentScope {
	CURRENT_DOCUMENT,
	RESULT_SET,
	RESULT_SET_WITH_FIELD_PRESENT,
	ALL_DOCUMENTS,
	ALL_DOCUMENTS_WITH_FIELD_PRESENT
}
