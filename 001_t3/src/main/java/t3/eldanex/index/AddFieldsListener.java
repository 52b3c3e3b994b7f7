/*
 * Opens a field picker over the panel's sample document and adds each chosen field to the index
 * definition being edited.
 */
package t3.eldanex.index;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.FieldSelectionDialog;

class AddFieldsListener extends SelectionAdapter {

    final IndexEditorTab panel;

    AddFieldsListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        FieldSelectionDialog dialog = new FieldSelectionDialog(
                panel.getShell(),
                panel.sampleDocument);
        // Cancelling or closing the dialog leaves the index definition unchanged.
        if (dialog.open() == Window.OK) {
            List<DocumentField> fields = dialog.getSelectedFields();
            for (DocumentField field : fields) {
                // The all-text-fields entry becomes the wildcard key $** of type text; any other
                // picked field is added by its path as ascending.
                if (field.getFieldType() == FieldType.ALL_TEXT_FIELDS)
                    panel.addIndexField("$**", "text");
                else
                    panel.addIndexField(field.getPath(), "ascending");
            }
        }
    }
}
