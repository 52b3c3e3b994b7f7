/*
 * Forwards focus gained on the custom-collation checkbox to the owning composite's
 * runOverallFocus, which runs its optional focus callback.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class CollationFocusGainedListener extends FocusAdapter {

	final CollationOptionsComposite owner;

	CollationFocusGainedListener(CollationOptionsComposite owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.runOverallFocus();
	}
}
