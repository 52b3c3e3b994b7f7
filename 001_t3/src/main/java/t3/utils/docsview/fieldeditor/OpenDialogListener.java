/*
 * Handles the button of a DialogValueEditor. It opens the EditorFactory dialog for the field type
 * captured at construction, seeded with the editor's stored value. On confirmation it hands the
 * result to the editor, which redraws its text and notifies its change listeners.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.editors.EditorFactory;
import t3.utils.docsview.editors.ValueDialog;
import app.utils.document.FieldType;

class OpenDialogListener extends SelectionAdapter {
    final FieldType fieldType;
    final DialogValueEditor editor;

    OpenDialogListener(DialogValueEditor editor, FieldType fieldType) {
        this.editor = editor;
        this.fieldType = fieldType;
    }

    public void widgetSelected(SelectionEvent e) {
        // A null dialog from the factory makes the click a no-op.
        final ValueDialog vd = EditorFactory.createDialog(fieldType,editor.getShell());
        if (null == vd) {
            return;
        } else {
            // dialog is not null
            vd.setValue(editor.getValue());

            final int status = vd.open();
            // Only Window.OK applies the result; any other status leaves the editor unchanged.
            if (Window.OK == status) {
                editor.setValue(vd.getValue());
            }
        }
    }
}
