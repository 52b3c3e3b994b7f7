/*
 * Toolbar listener for the Refresh item of TasksTab. It calls perform, which refreshes whichever
 * inner view is showing.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
    final TasksTab tasksTab;

    RefreshListener(TasksTab tasksTab) {
        this.tasksTab = tasksTab;
    }

    @Override // org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.tasksTab.perform();
    }
}
