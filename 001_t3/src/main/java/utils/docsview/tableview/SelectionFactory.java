package utils.docsview.tableview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.DocumentField;
import t3.utils.table.TableSelection;
import t3.utils.table.GridViewer;

/**
 * A table selection kept apart from the table: the documents of the selected rows and the index of
 * the focused column. It makes the same selection again on a table built later from a new model.
 */
public final class SelectionFactory {

    /**
     * -1 means no focused column, which is what create gives when nothing is focused.
     */
    public static final SelectionFactory EMPTY = new SelectionFactory(Collections.emptyList(), -1);

    private final List<DocumentField> documents;
    private final int selectionIndex;

    private SelectionFactory(List<DocumentField> documents, int selectionIndex) {
        // Copied so that later changes to the caller's list do not alter this selection.
        this.documents = Collections.unmodifiableList(new ArrayList<>(documents));
        this.selectionIndex = selectionIndex;
    }

    /** Remembers the selection of the table. */
    public static SelectionFactory create(GridViewer table, TableSelection selection) {
        List<DocumentField> documents = new ArrayList<>();
        // Rows that are not DocsRow are left out.
        for (Object row : selection.toList()) {
            if (row instanceof DocsRow) {
                documents.add(((DocsRow) row).getField());
            }
        }
        // The column is remembered by index, not by object, so on a later table it means whatever
        // column now stands at that position.
        int index = selection.getFocusedItem().map(table::indexOfColumn).orElse(-1);
        return new SelectionFactory(documents, index);
    }

    /** The same documents with another focused column. */
    public SelectionFactory withIndex(int index) {
        return new SelectionFactory(documents, index);
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public List<DocumentField> getDocuments() {
        return documents;
    }

    /** The selection of the remembered documents among the table's current rows. */
    public TableSelection create(GridViewer table) {
        List<DocsRow> rows = new ArrayList<>();
        Object input = table.getControl().getViewer().getInput();
        // Only a List input is searched; any other input gives an empty selection.
        if (input instanceof List) {
            for (Object row : (List) input) {
                // Rows are matched by document identity, so documents that were read again as new
                // objects are not selected again.
                if (row instanceof DocsRow && containsDocument(((DocsRow) row).getField())) {
                    rows.add((DocsRow) row);
                }
            }
        }
        TableSelection selection = TableSelection.fromList(rows);
        // The column is applied only when the table has an item at the remembered index.
        return table.getItemAt(selectionIndex).map(selection::withColumn).orElse(selection);
    }

    private boolean containsDocument(DocumentField field) {
        for (DocumentField doc : documents) {
            if (doc == field) {
                return true;
            }
        }
        return false;
    }
}
