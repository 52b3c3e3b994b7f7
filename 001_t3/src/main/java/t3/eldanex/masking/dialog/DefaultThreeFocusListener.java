/*
 * Restores the percentage panel's percentage-value field to DefaultValues.defaultPercentageTwo, as
 * decimal text, whenever the field loses focus while empty; any non-empty entry, numeric or not,
 * is left unchanged.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class DefaultThreeFocusListener extends FocusAdapter {
    final PercentagePanel panel;

    DefaultThreeFocusListener(PercentagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        if (TextUtils.isEmpty(this.panel.percentageValueText.getText())) {
            this.panel.percentageValueText.setText(Integer.toString(DefaultValues.defaultPercentageTwo));
        }

    }
}
