/*
 * Refills the percentage panel's maximum-interval field with DefaultValues.defaultPercentageOne as
 * decimal text when the field loses focus while empty; text already present, even non-numeric, is
 * kept as typed.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class DefaultTwoFocusListener extends FocusAdapter {
    final PercentagePanel panel;

    DefaultTwoFocusListener(PercentagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void focusLost(FocusEvent focusEvent) {
        if (TextUtils.isEmpty(this.panel.maxIntervalText.getText())) {
            this.panel.maxIntervalText.setText(Integer.toString(DefaultValues.defaultPercentageOne));
        }

    }
}
