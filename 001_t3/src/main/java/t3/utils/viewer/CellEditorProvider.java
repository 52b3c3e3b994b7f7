package t3.utils.viewer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.table.CellEditGuard;

/**
 * Edits the cells of one table column: makes the editor and reads and writes the edited value of
 * a row.
 */
public interface CellEditorProvider extends CellEditGuard {

    /**
     * Makes the editor for this element's cell inside the given parent.
     */
    CellEditor createEditor(Object element, Composite parent);

    Object getValue(Object element);

    /**
     * Stores the edited value back into the element.
     */
    void setValue(Object element, Object value);
}
