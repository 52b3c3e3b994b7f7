/*
 * Server choice in RunSelectionListener's pop-up; it calls handler.executeSelection() instead of
 * the runSelection() used by the local choice.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionServerListener extends SelectionAdapter {
    final RunSelectionListener parent;
    RunSelectionServerListener(RunSelectionListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.toolbar.handler.executeSelection();
    }
}
