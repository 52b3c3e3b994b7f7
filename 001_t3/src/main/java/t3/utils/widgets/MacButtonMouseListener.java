package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

/**
 * On macOS a click does not move the focus to the button; this does.
 */
class MacButtonMouseListener extends MouseAdapter {
    final Button control;

    MacButtonMouseListener(Button control) {
        this.control = control;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // The button may already be disposed when the click arrives, and setFocus would then throw
        // an SWT exception.
        if (!control.isDisposed()) {
            control.setFocus();
        }
    }
}
