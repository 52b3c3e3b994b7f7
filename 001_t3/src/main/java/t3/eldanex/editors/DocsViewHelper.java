/*
 * A JFace table viewer sits inside a composite whose TableColumnLayout stretches the only column
 * across the table; ArrayContentProvider turns each element of the input into one row. Callers set
 * the input and selection through getViewer and set the cell texts through setLabelProvider.
 */
package t3.eldanex.editors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A read-only list shown as a table with one column that takes the whole width. The input is an
 * array or a collection of elements.
 */
class DocsViewHelper extends Composite {
    private final TableViewer viewer;
    private final TableViewerColumn column;

    DocsViewHelper(Composite parent, int style) {
        super(parent, style);
        // TableColumnLayout only works when it is the layout of the table's direct parent and the
        // table is that parent's only child.
        TableColumnLayout layout = new TableColumnLayout();
        setLayout(layout);

        viewer = new TableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        column = new TableViewerColumn(viewer, SWT.NONE);
        // A weight of 100 on the only column gives it all of the width, including after a resize.
        layout.setColumnData(column.getColumn(), new ColumnWeightData(100));
    }

    TableViewer getViewer() {
        return viewer;
    }

    TableColumn getColumn() {
        return column.getColumn();
    }

    void setLabelProvider(CellLabelProvider labelProvider) {
        column.setLabelProvider(labelProvider);
    }
}
