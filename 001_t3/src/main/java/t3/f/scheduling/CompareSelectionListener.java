/*
 * Forwards a radio-button selection to the owning NewTaskDialog, whose selectCompare makes DCS the
 * chosen type and enables OK.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CompareSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    CompareSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectCompare();
    }
}
