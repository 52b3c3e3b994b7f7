/*
 * Turns every edit activation into a call to onDoubleClick. The viewer never opens a cell editor,
 * because canEdit in the base class answers false after acting.
 */
package t3.utils.swtutil;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.swt.ActivatingEditingSupport;

/**
 * An {@link ActivatingEditingSupport} whose action is {@link #onDoubleClick}.
 */
public abstract class DoubleClickAdapter extends ActivatingEditingSupport {

    protected DoubleClickAdapter(ColumnViewer viewer) {
        super(viewer);
    }

    protected abstract void onDoubleClick(Object element);

    @Override
    protected void activate(Object element) {
        onDoubleClick(element);
    }
}
