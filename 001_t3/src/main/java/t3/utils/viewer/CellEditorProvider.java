package t3.utils.viewer;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits the cells of one table column: makes the editor and reads and writes the edited value of
 * a row.
 */
public interface CellEditorProvider<T> {

    CellEditor createEditor(T element, Composite parent);

    boolean canEdit(T element);

    Object getValue(T element);

    void setValue(T element, Object value);
}
