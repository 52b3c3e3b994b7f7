package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the panel, then expands its active view through the owner.
 */
class DisplayRefreshListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	DisplayRefreshListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activatePanel();
		owner.expandActiveView(true);
	}

}
