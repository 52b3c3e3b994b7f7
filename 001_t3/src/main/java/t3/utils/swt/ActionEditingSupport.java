/*
 * Sends each activation to onEdit. The base class calls activate from canEdit and then returns
 * false, so the cell never gets an in-place editor.
 */
package t3.utils.swt;

import org.eclipse.jface.viewers.ColumnViewer;

/**
 * An {@link ActivatingEditingSupport} whose action is {@link #onEdit}.
 */
public abstract class ActionEditingSupport extends ActivatingEditingSupport {

    protected ActionEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract void onEdit(Object element);

    @Override
    protected void activate(Object element) {
        onEdit(element);
    }
}
