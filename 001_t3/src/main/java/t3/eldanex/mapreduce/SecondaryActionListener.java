/*
 * Passes the selection to the tab's secondary action; unlike most listeners here, it leaves
 * focusLevel unchanged.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SecondaryActionListener extends SelectionAdapter {

    final MapReduceTab owner;

    SecondaryActionListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.executeSecondaryAction();
    }
}
