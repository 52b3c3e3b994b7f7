/*
 * Copies the sparse checkbox into the index model and, when sparse is switched on while the
 * partial checkbox is also ticked, warns that the two cannot be combined.
 */
package t3.eldanex.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class SparseIndexListener extends SelectionAdapter {
    final IndexEditorTab owner;

    SparseIndexListener(IndexEditorTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.model.setSparse(this.owner.sparseButton.getSelection());
        // partialCheckbox may be null, so it is tested first; the warning does not undo the sparse
        // setting stored above.
        if (this.owner.sparseButton.getSelection() && this.owner.partialCheckbox != null && this.owner.partialCheckbox.getSelection()) {
            MessageDialogs.showWarning(this.owner.getShell(), "Sparse Index", "You also have the \"partial index\" option selected.\n\nPlease note that you cannot combine sparse and partial indices.");
        }

    }
}
