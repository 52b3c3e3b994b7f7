/*
 * Sends each cell activation to saveEdit. The base class returns false from canEdit, so nothing is
 * edited in place and the subclass does all the work.
 */
package t3.utils.swtutil;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ActivatingEditingSupport;

/**
 * An {@link ActivatingEditingSupport} whose action is {@link #saveEdit}.
 */
public abstract class ColumnEditingSupport extends ActivatingEditingSupport {

    protected ColumnEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract void saveEdit(Object element);

    @Override
    protected void activate(Object element) {
        saveEdit(element);
    }
}
