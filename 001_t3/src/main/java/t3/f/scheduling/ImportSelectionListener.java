/*
 * Forwards a radio-button selection to the owning NewTaskDialog with the import combo's current
 * entry, which becomes the chosen type and enables OK.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    ImportSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectImportType((TaskType) dialog.importCombo.getSelection());
    }
}
