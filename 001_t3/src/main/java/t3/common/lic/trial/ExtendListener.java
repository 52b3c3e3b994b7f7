/*
 * On each click, it runs a new trial-extension wizard and calls the panel's onExtend callback only
 * when the wizard completes and a callback has been set.
 */
package t3.common.lic.trial;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtendListener extends SelectionAdapter {

    final TrialExtendPanel panel;

    ExtendListener(TrialExtendPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TrialExtendWizard wiz = new TrialExtendWizard();
        
        if (wiz.runExtension() && panel.onExtend != null) {
            panel.onExtend.run();
        }
    }
}
