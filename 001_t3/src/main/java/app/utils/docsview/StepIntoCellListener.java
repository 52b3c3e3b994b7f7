package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the nested object or array of the selected table cell.
 */
class StepIntoCellListener extends SelectionAdapter {
	final DocsViewPanel owner;

	StepIntoCellListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls stepIntoCell; the event's details are not used.
		owner.stepIntoCell();
	}
}
