/*
 * Restores the default prefix value into an empty regex pattern field when it loses focus, so a
 * blank pattern does not persist after editing.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class RegexPatternFocusListener extends FocusAdapter {

  final RegexMaskEditor owner;

  RegexPatternFocusListener(RegexMaskEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    if (TextUtils.isEmpty(owner.regexPatternField.getText())) {
      owner.regexPatternField.setText(DefaultValues.defaultPrefix);
    }
  }

}
