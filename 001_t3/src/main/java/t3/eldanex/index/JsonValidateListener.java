/*
 * Validates the JSON in the fields and options editors: a null first part of the returned pair
 * focuses the fields editor, a null second part the options editor, and only when both parsed does
 * JSON OK appear.
 */
package t3.eldanex.index;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class JsonValidateListener extends SelectionAdapter {

    final IndexEditorTab panel;

    JsonValidateListener(IndexEditorTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Pair documents = panel.validateDocuments();
        // Fields are checked first, so when both are invalid the focus goes to the fields editor.
        if (documents.getFirst() == null)
            panel.fieldsEditor.setFocus();
        else if (documents.getSecond() == null)
            panel.optionsEditor.setFocus();
        else {
            MessageDialogs.showMessage(panel.getShell(), "JSON Validation", "JSON OK!");
        }
    }
}
