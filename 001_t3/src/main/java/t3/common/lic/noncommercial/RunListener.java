/*
 * Runs a supplied action on each selection of its widget; UpgradePage uses it to launch purchase
 * links from its upgrade buttons.
 */
package t3.common.lic.noncommercial;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunListener extends SelectionAdapter {
    
    final UpgradePage page;
    
    final Runnable action;

    RunListener(UpgradePage page, Runnable runIt) {
        this.page = page;
        this.action = runIt;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }
}
