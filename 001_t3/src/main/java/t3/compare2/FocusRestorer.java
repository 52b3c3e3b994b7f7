/*
 * Whenever the watched control gains focus, calls the owning tab's onClose.
 */
package t3.compare2;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRestorer extends FocusAdapter {
	
	final ComparisonTab owner;

	FocusRestorer(ComparisonTab owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.onClose();
	}
}
