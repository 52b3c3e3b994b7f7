package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates the panel, then enables the JSON view through the owner.
 */
class DisplayRefreshListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	DisplayRefreshListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activatePanel();
		owner.setJsonEnabled(true);
	}

}
