/*
 * Context-menu handler that checks every row currently selected in the import table; unselected
 * rows keep their state.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IncludeSelectedListener extends SelectionAdapter {
    final ImportConnectionsDialog dialog;

    IncludeSelectedListener(ImportConnectionsDialog parent) {
        this.dialog = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.setAllChecked(true);
    }

}
