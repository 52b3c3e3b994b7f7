/*
 * Keeps BooleanSubstituteEditor.booleanValue equal to the true radio button's selection state:
 * selecting true sets it to true, and deselecting true sets it to false.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TrueButtonHandler extends SelectionAdapter {

    final BooleanSubstituteEditor mEditor;

    TrueButtonHandler(BooleanSubstituteEditor editor) {
        mEditor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        mEditor.booleanValue = mEditor.trueButton.getSelection();
    }
}
