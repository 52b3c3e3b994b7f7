/*
 * Toolbar listener that runs the job's enabled units, which the tab validates and confirms before
 * executing.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteEnabledListener extends SelectionAdapter {
    final DataMaskingTab tab;

    ExecuteEnabledListener(DataMaskingTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.executeEnabledUnits();
    }
}
