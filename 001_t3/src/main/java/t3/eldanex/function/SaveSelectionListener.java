/*
 * Save button handler: forwards the click to the owner's saveFunction for this tab, the same call
 * the save shortcut and the Enter key make.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {

    final FunctionTab tab;

    SaveSelectionListener(FunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        this.tab.owner.saveFunction(this.tab);
    }
}
