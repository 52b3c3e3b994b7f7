/*
 * Remove button handler: hands the tab straight to the owner's deleteFunction, with no
 * confirmation or dirty check in this class.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {

    final FunctionTab tab;

    RemoveSelectionListener(FunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        this.tab.owner.deleteFunction(this.tab);
    }
}
