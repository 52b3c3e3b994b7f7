/*
 * Refills the character count field of a first-characters editor with the default count when the
 * field loses focus while empty.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.eldanex.fieldtree.DefaultValues;
import t3.utils.TextUtils;

class FirstCharsFocusListener extends FocusAdapter {

  final ShowFirstCharsEditor owner;

  FirstCharsFocusListener(ShowFirstCharsEditor owner) {
    this.owner = owner;
  }

  @Override
  public void focusLost(FocusEvent e) {
    // Only an empty field is replaced; any digit string the user left, including "0", stays as
    // typed.
    if (TextUtils.isEmpty(owner.numberOfCharsField.getText())) {
      owner.numberOfCharsField.setText(Integer.toString(DefaultValues.defaultCount));
    }
  }

}
