package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps into the selected column of the table ("Step Into Column").
 */
class StepIntoColumnListener extends SelectionAdapter {
	final DocsViewPanel owner;

	StepIntoColumnListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls navigateToDetail; the event's details are not used.
		owner.navigateToDetail();
	}
}
