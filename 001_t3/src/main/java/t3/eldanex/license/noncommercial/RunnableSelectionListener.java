/*
 * Adapts a Runnable to an SWT selection listener: each selection of the widget, such as an upgrade
 * button, runs the stored action on the UI thread.
 */
package t3.eldanex.license.noncommercial;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {
    final NonCommercialLicensePage page;
    final Runnable action;

    RunnableSelectionListener( NonCommercialLicensePage page, Runnable action ) {
        this.page = page;
        this.action = action;
    }

    @Override
    public void widgetSelected( SelectionEvent e ) {
        action.run();
    }
}
