package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Only Return pressed with the primary modifier (Ctrl, or Command on macOS) lets the traversal
 * reach the default button. Other traversals pass through unchanged.
 */
class TraverseFilter implements TraverseListener {
    final BaseDialog dialog;

    TraverseFilter(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyTraversed(TraverseEvent event) {
        // Return without the primary modifier does not trigger the default button
        if (SWT.TRAVERSE_RETURN == event.detail && (SWT.MOD1 & event.stateMask) == 0) {
            event.doit = false;
        }

    }
}
