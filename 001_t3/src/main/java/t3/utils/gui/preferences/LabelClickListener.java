/*
 * Lets a mouse click on a label act as a click on its companion button.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

class LabelClickListener extends MouseAdapter {

    final Button button;
    final GeneralPreferencesPage page;

    LabelClickListener(GeneralPreferencesPage outerInstance, Button button) {
        this.page = outerInstance;
        this.button = button;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        super.mouseUp(e);
        button.setSelection(!button.getSelection());
        // setSelection alone does not notify listeners, so firing Selection makes the button's
        // selection listeners run as they would for a real click.
        button.notifyListeners(SWT.Selection, null);
    }
}
