package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The lock button sets or clears the read-only state of the panel.
 */
class ReadOnlyToggleListener extends SelectionAdapter {
	final DocsViewPanel owner;

	ReadOnlyToggleListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The check item is already toggled when the event arrives, so its selection is taken as
		// the new read-only state.
		owner.setReadOnlyState(owner.readOnlyItem.getSelection(), false);
	}
}
