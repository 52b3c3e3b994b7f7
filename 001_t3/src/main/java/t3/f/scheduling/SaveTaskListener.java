/*
 * Handles the "Save task" item by calling the handler's saveTask with the toolbar's shell; unlike
 * Save As, it passes no scope or location.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveTaskListener extends SelectionAdapter {
    final TaskToolbar toolbar;
    
    SaveTaskListener(TaskToolbar toolbar) {
        this.toolbar = toolbar;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        toolbar.handler.saveTask(toolbar.getShell());
    }
}
