/*
 * Restores SubtractPercentageEditor's max percent field to
 * DefaultValues.defaultSubtractRandomPercentageMax when focus leaves it empty, so the field
 * matches what getMaxPercent returns for empty text. Text that is not empty is left as typed.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class MaxPercentFocusHandler extends FocusAdapter {

    final SubtractPercentageEditor mDialog;

    MaxPercentFocusHandler(SubtractPercentageEditor dialog) {
        mDialog = dialog;
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (TextUtils.isEmpty(mDialog.maxPercentText.getText()))
            mDialog.maxPercentText.setText(Integer.toString(DefaultValues.defaultSubtractRandomPercentageMax));
    }
}
