/*
 * Marks the dialog as user-resized on every SWT.Resize event. Programmatic setSize calls fire this
 * too, so fitShellSize saves and restores the flag around its own resizing.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ResizeListener implements Listener {
    final BaseDialog dialog;

    ResizeListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleEvent(Event event) {
        this.dialog.userResized = true;
    }
}
