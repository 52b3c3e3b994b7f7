/*
 * Forwards a radio-button selection to the owning NewTaskDialog with the migration combo's current
 * entry, which becomes the chosen type and enables that combo.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MigrationSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    MigrationSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.selectMigrationType((TaskType) dialog.migrationCombo.getSelection());
    }
}
