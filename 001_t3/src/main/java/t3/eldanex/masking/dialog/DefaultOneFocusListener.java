/*
 * When the percentage panel's minimum-interval field loses focus while empty, refills it with
 * DefaultValues.defaultOffset written as decimal text, so leaving the field blank restores the
 * default.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class DefaultOneFocusListener extends FocusAdapter {
    final PercentagePanel panel;

    DefaultOneFocusListener(PercentagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        if (TextUtils.isEmpty(this.panel.minIntervalText.getText())) {
            this.panel.minIntervalText.setText(Integer.toString(DefaultValues.defaultOffset));
        }

    }
}
