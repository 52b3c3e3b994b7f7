package t3.utils.server3t.operationlog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the newly selected tab to the Server 3T tab, which turns the log's auto refresh on or off.
 */
class TabSelectionListener extends SelectionAdapter {
    final Server3TTab tab;

    TabSelectionListener(Server3TTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // e.item is the tab item that was just selected, and the tab decides the auto refresh from
        // it.
        tab.updateOperationLogState(e.item);
    }
}
