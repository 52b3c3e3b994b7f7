/*
 * Restores the default substitution value into an empty fixed string field when it loses focus, so
 * leaving the field blank is undone.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class FixedStringFocusListener extends FocusAdapter {

  final FixedStringEditor owner;

  FixedStringFocusListener(FixedStringEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (TextUtils.isEmpty(owner.fixedValueField.getText())) {
      owner.fixedValueField.setText(DefaultValues.defaultSubstitutionValue);
    }
  }

}
