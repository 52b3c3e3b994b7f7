/*
 * Restores SubtractPercentageEditor's min percent field to
 * DefaultValues.defaultSubtractRandomPercentageMin when focus leaves it empty, so the field
 * matches what getMinPercent returns for empty text. Text that is not empty is left as typed.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class MinPercentFocusHandler extends FocusAdapter {

    final SubtractPercentageEditor mDialog;

    MinPercentFocusHandler(SubtractPercentageEditor dialog) {
        mDialog = dialog;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (TextUtils.isEmpty(mDialog.minPercentText.getText()))
            mDialog.minPercentText.setText(Integer.toString(DefaultValues.defaultSubtractRandomPercentageMin));
    }
}
