/*
 * Reloads the dialog's collection list whenever a database is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ReferenceSelectionListener extends SelectionAdapter {

	final FollowReferenceDialog dialog;

	ReferenceSelectionListener(FollowReferenceDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Posts loadCollections to the display queue instead of running it inside the selection
		// event.
		Display.getCurrent().asyncExec(() -> {
			this.dialog.loadCollections();
		});
	}

}
