/*
 * Forwards a radio-button selection to the owning NewTaskDialog, whose selectMasking makes
 * DATA_MASKING the chosen type and enables OK.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MaskingSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    MaskingSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectMasking();
    }
}
