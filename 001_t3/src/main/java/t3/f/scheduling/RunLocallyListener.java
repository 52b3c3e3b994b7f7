/*
 * Listener for the local choice in RunItemListener's pop-up; it calls the toolbar handler's run(),
 * the same call made when no menu is shown.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunLocallyListener extends SelectionAdapter {
    final RunItemListener parent;
    RunLocallyListener(RunItemListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.toolbar.handler.run();
    }
}
