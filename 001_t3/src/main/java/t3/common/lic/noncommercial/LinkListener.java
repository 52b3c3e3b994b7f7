/*
 * Handles a click on the non-commercial link. It shows a warning dialog on the parent's shell and
 * runs the non-commercial wizard only if that dialog returns OK. It then calls the panel's
 * continuation callback only when the wizard finishes and a callback has been set.
 */
package t3.common.lic.noncommercial;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.common.lic.dialog.NonCommercialDialog;

class LinkListener extends SelectionAdapter {
    
    final NonCommercialPanel panel;

    final Composite parent;

    LinkListener(NonCommercialPanel panel, Composite parent) {
        this.panel = panel;
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final NonCommercialDialog warningDialog = new NonCommercialDialog(parent.getShell());
        if (warningDialog.open() == Window.OK) {
            NonCommercialWizard wiz = new NonCommercialWizard();
            if (wiz.runWizard() && panel.onContinue != null) {
                panel.onContinue.run();
            }
        }
    }
}
