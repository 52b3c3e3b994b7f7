package t3.eldanex.index;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentField;
import t3.utils.gui.dialogs.FieldSelectionDialog;

/**
 * Lets the user pick fields and removes each chosen field from the index model.
 */
class RemoveAllTextFieldsListener extends SelectionAdapter {
    final IndexEditorTab owner;

    RemoveAllTextFieldsListener(IndexEditorTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The sample document already holds the pseudo-field, appended once by schemaScanDone, so
        // it appears as a choice without being added here.
        FieldSelectionDialog dialog = new WeightedFieldsDialog(this.owner.getShell(), this.owner.sampleDocument);
        int result = dialog.open();
        // Only a result of Window.OK applies the selection; any other result leaves the model unchanged.
        if (result == Window.OK) {
            List<DocumentField> selected = dialog.getSelection();

            for(DocumentField field : selected) {
                String name = field.getName();
                // Fields that are not in the model are skipped, so unknown names cause no error.
                if (!this.owner.model.lacksWeight(name)) {
                    this.owner.model.removeWeightByName(name);
                }
            }
        }

        // Refresh runs on both paths.
        this.owner.refreshWeights();
        this.owner.fireStateChanged();
    }
}
