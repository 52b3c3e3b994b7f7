/*
 * Reacts to the cancel button: when the owning panel has an operation pending it resets the
 * panel's content, otherwise it shows an information dialog saying the operation cannot be
 * cancelled.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.MessageDialogs;

class CancelOperationListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	CancelOperationListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (owner.operationPending) {
			owner.onContentReset();
		} else {
			MessageDialogs.showInformation(owner.getShell(), "Cancel operation", "The current server-side operation cannot be cancelled.");
		}
	}

}
