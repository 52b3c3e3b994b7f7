/*
 * Handles the button of a DialogTextEditor. It opens the dialog that EditorFactory supplies for
 * the editor's field type, seeded with the editor's current value, and on confirmation passes the
 * result back to the editor.
 */
package t3.utils.docsview.fieldeditor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.editors.EditorFactory;
import t3.utils.docsview.editors.ValueDialog;

class DialogTextOpenListener extends SelectionAdapter {
    final DialogTextEditor editor;


    DialogTextOpenListener(DialogTextEditor editor) {
        this.editor = editor;
    }


    @Override
    public void widgetSelected(SelectionEvent e) {
        // The field type is read at click time; when the factory returns null the click does
        // nothing.
        final ValueDialog vd = EditorFactory.createDialog(editor.fieldType, editor.getShell());
        if (null == vd) {
            return;
        } else {
            // dialog is not null
            vd.setValue(editor.getValue());

            final int status = vd.open();
            // Only Window.OK writes back; cancelling keeps the text as it is.
            if (Window.OK == status) {
                editor.setValue(vd.getValue());
            }
        }
    }
}
