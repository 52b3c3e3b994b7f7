/*
 * Puts the default suffix value back into an empty regex flags field when it loses focus.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class RegexFlagsFocusListener extends FocusAdapter {

  final RegexMaskEditor owner;

  RegexFlagsFocusListener(RegexMaskEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    // Any non-empty text is kept as typed, even if it is not a valid flag set.
    if (TextUtils.isEmpty(owner.regexFlagsField.getText())) {
      owner.regexFlagsField.setText(DefaultValues.defaultSuffix);
    }
  }

}
