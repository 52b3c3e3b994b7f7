/*
 * Key listener for the export dialog's connection table: pressing Delete or Backspace removes the
 * selected rows through the dialog's removeSelected, the same path the context-menu item uses.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {
    final ExportConnectionsDialog owner;

    DeleteKeyListener(ExportConnectionsDialog exportConnectionsDialog) {
        this.owner = exportConnectionsDialog;
    }

    @Override // org.eclipse.swt.events.KeyAdapter, org.eclipse.swt.events.KeyListener
    public void keyPressed(KeyEvent keyEvent) {
        // Delete or Backspace
        if (keyEvent.keyCode == SWT.DEL || keyEvent.keyCode == SWT.BS) {
            this.owner.removeSelected();
        }
    }
}
