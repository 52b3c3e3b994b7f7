package utils.docsview.tableview;

import app.utils.document.DocumentField;

/**
 * One row of the table view: a document, or an element of an array the view stepped into.
 */
public final class DocsRow {

    private final DocumentField field;

    public DocsRow(DocumentField field) {
        this.field = field;
    }

    /** The document (or value) the row shows. */
    public DocumentField getField() {
        return field;
    }

    @Override
    public boolean equals(Object o) {
        // Rows are equal only when they wrap the very same field object, so two documents with
        // equal values remain separate rows.
        return o instanceof DocsRow && ((DocsRow) o).field == field;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(field);
    }

    @Override
    public String toString() {
        return String.valueOf(field);
    }
}
