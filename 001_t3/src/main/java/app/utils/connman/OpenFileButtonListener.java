/*
 * Toolbar handler that starts a file import in the dialog; clicking again while a load is pending
 * only shows a notice.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenFileButtonListener extends SelectionAdapter {
    final ImportConnectionsDialog dialog;

    OpenFileButtonListener(ImportConnectionsDialog parent) {
        this.dialog = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Open file and parse the URIs...
        dialog.importFromFile();
    }

}
