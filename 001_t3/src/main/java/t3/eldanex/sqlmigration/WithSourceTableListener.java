/*
 * Handles the "With source table" menu item by having the tab's owner, reached through the popup's
 * ShowSourceMenuListener, import tables.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WithSourceTableListener extends SelectionAdapter {
    final ShowSourceMenuListener listener;
    WithSourceTableListener(ShowSourceMenuListener listener) {
        this.listener = listener;
    }
    @Override public void widgetSelected(SelectionEvent event) {
        listener.tab.owner.importTables();
    }
}
