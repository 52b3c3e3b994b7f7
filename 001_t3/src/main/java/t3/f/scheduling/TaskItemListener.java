/*
 * Forwards a click on a custom toolbar item to the Consumer held by its ToolbarEntry, passing the
 * SelectionEvent as the argument.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TaskItemListener extends SelectionAdapter {
    final TaskToolbar toolbar;
    final ToolbarEntry task;
    
    TaskItemListener(TaskToolbar toolbar, ToolbarEntry task) {
        this.toolbar = toolbar;
        this.task = task;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        task.action.accept(e);
    }
}
