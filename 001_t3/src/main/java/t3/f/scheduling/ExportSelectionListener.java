/*
 * Forwards a radio-button selection to the owning NewTaskDialog, whose selectExport makes EXPORT
 * the chosen type and enables OK.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    ExportSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectExport();
    }
}
