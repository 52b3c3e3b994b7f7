/*
 * Selection listener for the table's "Remove from list" context-menu item; choosing the item calls
 * the dialog's removeSelected, which drops the selected connections and moves the selection to a
 * neighbouring entry.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {
    final ExportConnectionsDialog owner;

    RemoveSelectionListener(ExportConnectionsDialog exportConnectionsDialog) {
        this.owner = exportConnectionsDialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent selectionEvent) {
        this.owner.removeSelected();
    }
}
