/*
 * Activates the owning panel whenever a widget it is attached to gains focus; losing focus does
 * nothing.
 */
package app.utils.docsview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusGainedListener extends FocusAdapter {

	final DocsViewPanel owner;
	
	FocusGainedListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void focusGained(FocusEvent e) {
		owner.activatePanel();
	}

	
}
