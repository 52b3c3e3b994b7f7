/*
 * Selection listener that asks the target tab's targetPanel to refresh its targets when its widget
 * is selected.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

    final TargetTab owner;

    RefreshListener(TargetTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.targetPanel.refreshTargets();
    }
}
