/*
 * Local choice in RunSelectionListener's pop-up; it calls handler.runSelection(), the same call
 * the listener makes when no menu is shown.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionLocalListener extends SelectionAdapter {
    final RunSelectionListener parent;
    RunSelectionLocalListener(RunSelectionListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.toolbar.handler.runSelection();
    }
}
