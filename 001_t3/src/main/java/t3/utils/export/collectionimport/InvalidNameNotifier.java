/*
 * Runnable that shows an error dialog titled "Invalid field name" with the name check's message,
 * parented to the shell of the owning provider's tab.
 */
package t3.utils.export.collectionimport;

import t3.utils.NameCheckResult;
import t3.utils.gui.dialogs.MessageDialogs;

class InvalidNameNotifier implements Runnable {
    final NameCheckResult validation;
    final NameCellEditorProvider owner;

    InvalidNameNotifier(NameCellEditorProvider owner, NameCheckResult validation) {
        this.owner = owner;
        this.validation = validation;
    }

    @Override
    public void run() {
        MessageDialogs.showError(owner.model.getShell(), "Invalid field name", validation.getMessage());
    }
}
