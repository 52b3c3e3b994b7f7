package t3.utils;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * A table of fields with a check box per row, with full-row and multiple selection.
 */
public class FieldTable extends CheckboxTableViewer {

    public FieldTable(Table table) {
        super(table);
    }

    public static FieldTable create(Composite parent) {
        // CHECK adds the check box column, FULL_SELECTION highlights the whole row, and MULTI lets
        // several rows be selected at once.
        return new FieldTable(new Table(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL));
    }

    /** The cell of the item (a table row) in the given column. */
    public ViewerCell cellAt(Widget item, int index) {
        // index is the zero-based column, and item must be a row of this table.
        return getViewerRowFromItem(item).getCell(index);
    }
}
