/*
 * Handles the "With custom SQL query" menu item by asking the tab's owner, reached through the
 * popup's ShowSourceMenuListener, to add a custom query.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WithCustomSqlListener extends SelectionAdapter {
    final ShowSourceMenuListener listener;
    WithCustomSqlListener(ShowSourceMenuListener listener) {
        this.listener = listener;
    }
    @Override public void widgetSelected(SelectionEvent event) {
        listener.tab.owner.addCustomQuery();
    }
}
