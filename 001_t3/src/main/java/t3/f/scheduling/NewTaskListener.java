/*
 * Toolbar listener for the New Task item of TasksTab. It calls openNewTask on the tab's task list
 * panel directly, without the switch to the task list tab that TasksTab.openNewTask does first.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskListener extends SelectionAdapter {
    final TasksTab tasksTab;

    NewTaskListener(TasksTab tasksTab) {
        this.tasksTab = tasksTab;
    }

    @Override // org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.tasksTab.taskListPanel.openNewTask();
    }
}
