package t3.core.sync.ui;

import app.utils.docsview.DocumentsView;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;

/**
 * A view that shows the documents of a copy or synchronization and is told how the operation
 * ended: it reloads, reports the failure or the outcome, and marks the fields that changed.
 */
public interface CopyResultView extends DocumentsView {

    /**
     * Ends the busy state and shows the error.
     */
    void showFailure(String title, Throwable error);

    /**
     * Marks a field whose value was written to the other side.
     */
    void markFieldModified(DocumentField field);

    /**
     * Selects the document, or clears the selection with null.
     */
    void setSelection(RootDocument document);
}
