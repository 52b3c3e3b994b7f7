/*
 * Marks the tab dirty on every name edit and checks the trimmed name with the validator. The
 * validator's error becomes the name box tooltip, and the tooltip is cleared when the name is
 * valid.
 */
package t3.eldanex.function;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.NameValidator;

class NameModifyListener implements ModifyListener {

    NameValidator validator;

    final FunctionTab tab;

    NameModifyListener(FunctionTab tab) {
        this.tab = tab;
        validator = new NameValidator();
    }

    @Override
    public void modifyText(final ModifyEvent e) {
        tab.setDirty(true);
        final String err = validator.isValid(tab.getFunctionName());
        if (err != null) {
            tab.functionNameText.setToolTipText(err);
        } else {
            tab.functionNameText.setToolTipText("");
        }
    }
}
