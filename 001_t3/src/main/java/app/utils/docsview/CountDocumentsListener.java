/*
 * Activates the owning panel, then starts a document count with false as its flag, in that order,
 * on each selection.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CountDocumentsListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	CountDocumentsListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activatePanel();
		owner.startCountDocuments(false);
	}

}
