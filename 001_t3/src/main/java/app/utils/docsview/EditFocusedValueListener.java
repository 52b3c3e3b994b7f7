/*
 * Forwards a selection of its widget to the owning panel's onEditStarted and does nothing else.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditFocusedValueListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	EditFocusedValueListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.onEditStarted();
	}

}
