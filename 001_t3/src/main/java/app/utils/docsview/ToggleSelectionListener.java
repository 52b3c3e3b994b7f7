package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	ToggleSelectionListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	/**
	 * Forwards the selection to the owner as the start of an edit.
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onEditStarted();
	}

}
