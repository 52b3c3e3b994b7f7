package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Steps out to the enclosing level of the table ("Step Out").
 */
class StepOutListener extends SelectionAdapter {
	final DocsViewPanel owner;

	StepOutListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Every selection event calls navigateUp; the event's details are not used.
		owner.navigateUp();
	}
}
