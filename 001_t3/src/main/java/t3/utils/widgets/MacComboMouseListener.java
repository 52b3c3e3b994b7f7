package t3.utils.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Combo;

/**
 * On macOS a click does not move the focus to the combo; this does.
 */
class MacComboMouseListener extends MouseAdapter {
    final Combo control;

    MacComboMouseListener(Combo control) {
        this.control = control;
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // A disposed combo is skipped, because setFocus on it would throw an SWT exception.
        if (!control.isDisposed()) {
            control.setFocus();
        }
    }
}
