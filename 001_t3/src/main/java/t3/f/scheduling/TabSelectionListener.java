package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the newly selected tab to the tasks tab, which starts or stops the scheduled list's auto
 * refresh.
 */
class TabSelectionListener extends SelectionAdapter {
    final TasksTab tab;

    TabSelectionListener(TasksTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.showTab(e.item);
    }
}
