/*
 * Restores SubtractPercentageEditor's fixed percent field to
 * DefaultValues.defaultSubtractFixedPercentage when focus leaves it empty, so the field matches
 * what getPercentValue returns for empty text. Text that is not empty is left as typed.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class PercentValueFocusHandler extends FocusAdapter {

    final SubtractPercentageEditor editor;

    PercentValueFocusHandler(SubtractPercentageEditor _editor) {
        editor = _editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (TextUtils.isEmpty(editor.percentValueText.getText()))
            editor.percentValueText.setText(Integer.toString(DefaultValues.defaultSubtractFixedPercentage));
    }
}
