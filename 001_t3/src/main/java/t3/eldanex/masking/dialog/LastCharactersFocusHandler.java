/*
 * Refills LastCharactersEditor's count field with DefaultValues.defaultIndex when focus leaves it
 * empty, so the field shows the value that getCharacterCount returns for empty text. Text that is
 * not empty is left as typed.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class LastCharactersFocusHandler extends FocusAdapter {

    final LastCharactersEditor mEditor;

    LastCharactersFocusHandler(LastCharactersEditor editor) {
        mEditor = editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (TextUtils.isEmpty(mEditor.characterCountText.getText()))
            mEditor.characterCountText.setText(Integer.toString(DefaultValues.defaultIndex));
    }
}
