/*
 * Relays every widget selection to the owning page's wizard host through pageChanged, letting the
 * host react to changed input.
 */
package t3.common.lic.noncommercial;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FinishListener extends SelectionAdapter {
    
    final UpgradePage page;

    FinishListener(UpgradePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.wizard.pageChanged();
    }
}
