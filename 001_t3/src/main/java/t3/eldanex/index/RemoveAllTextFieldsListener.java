package t3.eldanex.index;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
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
        // The pseudo-field is added before the dialog opens so it appears as a choice.
        this.owner.sampleDocument.add(new DocumentField("$** (all text fields)", FieldType.ALL_TEXT_FIELDS));
        FieldSelectionDialog dialog = new WeightedFieldsDialog(this.owner.getShell(), this.owner.sampleDocument);
        int result = dialog.open();
        // Added again after the dialog closes, whatever the dialog result.
        this.owner.sampleDocument.add(new DocumentField("$** (all text fields)", FieldType.ALL_TEXT_FIELDS));
        // Only a result of 0 applies the selection; any other result leaves the model unchanged.
        if (result == 0) {
            List<DocumentField> selected = (List<DocumentField>) dialog.getSelection();

            for(DocumentField field : selected) {
                String name = field.getName();
                // Fields that are not in the model are skipped, so unknown names cause no error.
                if (!this.owner.model.lacksWeight(name)) {
                    this.owner.model.removeWeightByName(name);
                }
            }
        }

        // Refresh runs on both paths, so the view also reflects the pseudo-field added above.
        this.owner.refreshWeights();
        this.owner.fireStateChanged();
    }
}
