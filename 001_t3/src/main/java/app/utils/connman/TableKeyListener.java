/*
 * Keyboard shortcuts for the import table: Space flips the check mark of each selected row, Enter
 * on either the main keyboard or the keypad checks the selected rows, and Delete unchecks them.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TableKeyListener extends KeyAdapter {
    final ImportConnectionsDialog dialog;

    TableKeyListener(ImportConnectionsDialog parent) {
        this.dialog = parent;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Space-bar toggles current item
        if (e.keyCode == ' ') {
            dialog.toggleSelected();
            // Clearing doit stops the table's own handling of the key from also running.
            e.doit = false;
        }

        // Enter/Return checks all selected items
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            dialog.setAllChecked(true);
            e.doit = false;
        }

        // Delete unchecks all selected items
        if (e.keyCode == SWT.DEL) {
            dialog.setAllChecked(false);
            e.doit = false;
        }
    }
}
