package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;

import app.utils.docsview.DocsViewHost;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.DocumentRenderer;
import t3.utils.table.ColumnListener;
import t3.utils.table.GridColumn;
import utils.docsview.tableview.DocsField;
import utils.docsview.tableview.DocsRow;
import utils.docsview.tableview.DocsTableView;

/**
 * Makes id and reference cells of a column links: Ctrl+click (Cmd+click on macOS) on such a cell
 * selects it and follows the reference to the document it names.
 */
public class CellLinkListener implements ColumnListener {

    private final DocsTableView view;
    private final DocumentRenderer renderer;
    private final DocsField field;

    public CellLinkListener(DocsTableView view, DocumentRenderer renderer, DocsField field) {
        this.view = view;
        this.renderer = renderer;
        this.field = field;
    }

    /** Whether the cell is one that links to another document. */
    public static boolean isLink(DocumentField cell) {
        return cell != null && (cell.getFieldType() == FieldType.OBJECT_ID || cell.getFieldType() == FieldType.DBREF);
    }

    @Override
    public void cellClicked(GridColumn column, Object row, Event event) {
        // MOD1 is Ctrl, or Cmd on macOS; plain clicks and non-document rows are left alone.
        if ((event.stateMask & SWT.MOD1) == 0 || !(row instanceof DocsRow)) {
            return;
        }
        // The row may lack this field; cell is then null, and isLink rejects it.
        DocumentField cell = field.getFieldIn((DocsRow) row).orElse(null);
        // A link that renders as empty text has nothing to follow.
        if (!isLink(cell) || renderer.format(cell).text.isEmpty()) {
            return;
        }
        view.addDocumentToSelection(cell);
        // Outside a DocsViewHost the click only selects the cell.
        if (view.getParent() instanceof DocsViewHost) {
            ((DocsViewHost) view.getParent()).followReference();
        }
    }
}
