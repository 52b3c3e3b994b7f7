/*
 * Puts the default rate back into an empty fixed number field on focus loss, using
 * Double.toString, so a whole default shows as e.g. "5.0".
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class FixedNumberFocusListener extends FocusAdapter {

  final FixedNumberEditor owner;

  FixedNumberFocusListener(FixedNumberEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (TextUtils.isEmpty(owner.fixedNumberField.getText())) {
      owner.fixedNumberField.setText(Double.toString(DefaultValues.defaultRate));
    }
  }

}
