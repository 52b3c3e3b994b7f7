/*
 * Handles keyboard navigation in the feature tour. The right and left arrows move pages when
 * allowed, Return or keypad Enter on the last page calls goNext (which closes), and Escape closes
 * the tour from any page. The checks run one after another on the same event.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class TourKeyListener implements KeyListener {
    final FeatureTourDialog dialog;

    TourKeyListener(FeatureTourDialog dialog) {
        this.dialog = dialog;
    }

    public void keyPressed(KeyEvent event) {
        int keyCode = event.keyCode;
        if (SWT.ARROW_RIGHT == keyCode && this.dialog.canGoNext()) {
            this.dialog.goNext();
        }

        if (SWT.ARROW_LEFT == keyCode && this.dialog.canGoPrevious()) {
            this.dialog.goPrevious();
        }

        // Evaluated after the arrow handling. A single key code cannot match both an arrow and
        // Return, so one press never triggers both.
        boolean onLastPage = !this.dialog.canGoNext();
        // Return (or keypad Enter) acts only on the last page, where goNext closes the dialog.
        if ((SWT.CR == keyCode || SWT.KEYPAD_CR == keyCode) && onLastPage) {
            this.dialog.goNext();
        }

        // Escape closes from any page, and close() logs whatever page and finished state are
        // current.
        if (SWT.ESC == keyCode) {
            this.dialog.close();
        }

    }

    public void keyReleased(KeyEvent event) {
    }
}
