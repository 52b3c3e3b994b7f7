package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the value and type of the focused array element ("Edit Value / Type...").
 */
class EditElementListener extends SelectionAdapter {
	final DocsViewPanel owner;

	EditElementListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same entry point as field and focused-value edits.
		owner.onEditStarted();
	}
}
