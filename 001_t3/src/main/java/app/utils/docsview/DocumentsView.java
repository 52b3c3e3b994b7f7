package app.utils.docsview;

import t3.utils.QueryTask;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;

/**
 * Document editor views implementing this interface share a common communication
 * protocol with their document editors.
 */
public interface DocumentsView extends DocsViewBase {

	/**
	 * 
	 * @return true if the view has been disposed.
	 */
	boolean isDisposed();

	/**
	 * Called when a field has been removed (key/value).
	 * @param deletedField the removed field.
	 */
	void onDocumentRemoved(DocumentField deletedField);

	/**
	 * Called when an element (array) has been added.
	 * @param field the element that was added.
	 */
	default void onElementAdded(DocumentField field) {}

	/**
	 * One or more fields of the given documents have been changed.
	 * @param document the changed field.
	 * @param operation the operation performed.
	 */
	void onDocumentChanged(DocumentField document, DocumentChangeType operation);

	/**
	 * The contents of this document field has been loaded.
	 */
	void onDocumentLoaded(DocumentField document);

	/**
	 * Failed to retrieve document contents.
	 * @param field field that failed to load.
	 * @param result error result.
	 * @param exception the error.
	 */
	void onDocumentFailed(DocumentField field, Object result, Throwable exception);

	/**
	 * Failed to update document content.
	 */
	void onDocumentFailed(DocumentField field, String errorMsg, Throwable exception);

	/**
	 * Called when a query was aborted before it completed.
	 * @param query the query that wasn't completed.
	 */
	default void onQueryAborted(QueryTask query) {
		hideProgress();
	}

	/**
	 * The contents of the given document wrapper field has been loaded.
	 * @param field the field that loaded contents.
	 */
	void onFieldLoaded(RootDocument field);

	/**
	 * Called after an operation on one or more documents has finished.
	 */
	void perform();

	/**
	 * Replaces the given field with the refreshed result.
	 */
	void onFieldReplaced(RootDocument field, RootDocument result);

	/**
	 * Called when documents are retrieved.
	 */
	default void onResults(QueryTask task, boolean isNewQuery) {}

	/**
	 * Called when a query has delivered all its results; by default the progress display ends.
	 */
	default void onQueryDone(QueryTask task) {
		hideProgress();
	}

	/**
	 * Called when the given task failed with an error.
	 */
	default void onQueryFailed(QueryTask task, Throwable error) {
		// The default shows the error and then treats the query as aborted, which hides progress.
		showErrorMessage("Query Failed", "Failed to retrieve documents", error);
		onQueryAborted(task);
	}
}
