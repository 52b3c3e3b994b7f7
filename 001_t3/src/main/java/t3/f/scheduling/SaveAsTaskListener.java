/*
 * Handles the "Save task as..." item by asking the handler to save the whole task, scope ALL, to
 * the LOCAL location, passing the toolbar's shell.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAsTaskListener extends SelectionAdapter {
    final TaskToolbar toolbar;
    
    SaveAsTaskListener(TaskToolbar toolbar) {
        this.toolbar = toolbar;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        toolbar.handler.saveTaskTo(toolbar.getShell(), TaskScope.ALL, TaskLocation.LOCAL);
    }
}
