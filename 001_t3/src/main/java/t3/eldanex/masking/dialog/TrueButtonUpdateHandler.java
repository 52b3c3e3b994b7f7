/*
 * Raises METHOD_UPDATE with no data on the editor's target for each selection event of the true
 * radio button. It is attached only when setupExample runs.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.fieldtree.DialogEvent;

class TrueButtonUpdateHandler extends SelectionAdapter {

    final BooleanSubstituteEditor mEditor;

    TrueButtonUpdateHandler(BooleanSubstituteEditor editor) {
        mEditor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        mEditor.target.handleEvent(DialogEvent.METHOD_UPDATE, null);
    }
}
