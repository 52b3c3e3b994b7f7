package t3.utils.export.collectionimport;

import t3.utils.NameValidation;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Shows the validation message for a rejected field name in an error dialog on the owner's shell.
 */
class InvalidNameNotifier implements Runnable {
    final NameValidation validation;
    final NameCellEditorProvider owner;

    InvalidNameNotifier(NameCellEditorProvider owner, NameValidation validation) {
        this.owner = owner;
        this.validation = validation;
    }

    @Override
    public void run() {
        MessageDialogs.showError(owner.model.getShell(), "Invalid field currentTaskName", validation.getMessage());
    }
}
