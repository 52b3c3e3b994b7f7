/*
 * Forwards a radio-button selection to the owning NewTaskDialog, whose selectReschema makes
 * RESCHEMA the chosen type and enables OK.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReschemaSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    ReschemaSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectReschema();
    }
}
