package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Find Value tool item's listener: activates the panel, then expands its active view.
 */
class FindValueListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	FindValueListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Activation comes first so that the expansion applies to this panel's view.
		owner.activatePanel();
		owner.expandActiveView(true);
	}

}
