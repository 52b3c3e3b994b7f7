/*
 * Runs the owning composite's focus callback when an option combo gains focus; addCombo attaches
 * one of these to each combo.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ComboFocusListener extends FocusAdapter {

	final CollationOptionsComposite owner;

	ComboFocusListener(CollationOptionsComposite owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.runOverallFocus();
	}
}
