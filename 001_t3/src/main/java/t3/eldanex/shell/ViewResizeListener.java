/*
 * Tells the shell panel its state changed each time the watched control is resized, by calling
 * onStateChanged.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class ViewResizeListener extends ControlAdapter {
    final ShellEditorPanel owner;

    ViewResizeListener(ShellEditorPanel owner) {
        this.owner = owner;
    }

    public void controlResized(ControlEvent event) {
        this.owner.onStateChanged();
    }
}
