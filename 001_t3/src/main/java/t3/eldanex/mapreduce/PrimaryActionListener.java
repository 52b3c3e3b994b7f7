/*
 * Passes the selection to the tab's primary action; unlike most listeners here, it leaves
 * focusLevel unchanged.
 */
package t3.eldanex.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimaryActionListener extends SelectionAdapter {

    final MapReduceTab owner;

    PrimaryActionListener(MapReduceTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.executePrimaryAction();
    }
}
