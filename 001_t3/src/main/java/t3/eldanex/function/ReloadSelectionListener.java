/*
 * Reload button handler: it reloads only after canClose allows it, so unsaved changes are first
 * offered for saving, and Cancel stops the reload.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {

    final FunctionTab tab;

    ReloadSelectionListener(FunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        if (this.tab.canClose()) {
            this.tab.owner.reloadFunction(this.tab);
        }
    }
}
