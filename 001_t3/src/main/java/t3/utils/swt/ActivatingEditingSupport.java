package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing support that edits nothing in place: activating the cell editor of a row runs an action
 * on it instead (e.g. opening a dialog).
 */
public abstract class ActivatingEditingSupport extends EditingSupport {

    protected ActivatingEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /** Runs when the user starts editing the cell of the element. */
    protected abstract void activate(Object element);

    @Override
    protected boolean canEdit(Object element) {
        // The action runs when JFace asks whether the cell may be edited. Returning false means no
        // cell editor ever opens.
        activate(element);
        return false;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return null;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
    }
}
