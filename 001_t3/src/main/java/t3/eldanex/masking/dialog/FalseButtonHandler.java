/*
 * Keeps BooleanSubstituteEditor.booleanValue in step with the false radio button by storing the
 * negation of that button's selection state.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FalseButtonHandler extends SelectionAdapter {

    final BooleanSubstituteEditor mEditor;

    FalseButtonHandler(BooleanSubstituteEditor editor) {
        mEditor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // If false is selected the value becomes false, and if the false button is deselected it
        // becomes true.
        mEditor.booleanValue = (!mEditor.falseButton.getSelection());
    }
}
