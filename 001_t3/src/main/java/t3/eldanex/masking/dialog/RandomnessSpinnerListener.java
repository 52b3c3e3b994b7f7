/*
 * Keeps the negate-boolean editor's randomness factor in step with its spinner text, falling back
 * to 100 when the text is empty or not a number.
 */
package t3.eldanex.masking.dialog;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import t3.utils.TextUtils;

class RandomnessSpinnerListener implements ModifyListener {

  final NegateBooleanEditor owner;

  RandomnessSpinnerListener(NegateBooleanEditor owner) {
    this.owner = owner;
  }

  @Override
  public void modifyText(ModifyEvent event) {
    updateRandomnessFactor();
  }

  private void updateRandomnessFactor() {
    String sVal = owner.randomnessSpinner.getText();
    try {
      owner.randomnessFactor = TextUtils.isEmpty(sVal) ? 100 : Integer.parseInt(sVal);
    } catch (NumberFormatException e) {
      // The spinner is reset too, so it shows the same 100 that the factor now holds.
      owner.randomnessFactor = 100;
      owner.randomnessSpinner.setSelection(100);
    }
  }

}
