/*
 * Listener for the server choice in RunItemListener's pop-up; it calls the toolbar handler's
 * executeAll() instead of run().
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnServerListener extends SelectionAdapter {
    final RunItemListener parent;
    RunOnServerListener(RunItemListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.toolbar.handler.executeAll();
    }
}
