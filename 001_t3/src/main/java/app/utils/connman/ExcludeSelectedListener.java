/*
 * Context-menu handler that unchecks every row currently selected in the import table, leaving
 * unselected rows as they are.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExcludeSelectedListener extends SelectionAdapter {
    final ImportConnectionsDialog dialog;

    ExcludeSelectedListener(ImportConnectionsDialog parent) {
        this.dialog = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setAllChecked(false);
    }

}
