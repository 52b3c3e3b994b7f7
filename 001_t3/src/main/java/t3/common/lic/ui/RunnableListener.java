/*
 * Adapts a plain Runnable to an SWT selection listener, so each warning link can run its own
 * action when clicked.
 */
package t3.common.lic.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableListener extends SelectionAdapter {

    final Runnable runnable;
    final LicenseStatusPanel panel;

    RunnableListener(LicenseStatusPanel licenseStatusPanel, Runnable runnable) {
        this.panel = licenseStatusPanel;
        this.runnable = runnable;
    }

    public void widgetSelected(SelectionEvent event) {
        this.runnable.run();
    }

}
