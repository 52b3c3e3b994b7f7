package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits the value and type of the focused field ("Edit Value / Type...").
 */
class EditValueListener extends SelectionAdapter {
	final DocsViewPanel owner;

	EditValueListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Same entry point as element and focused-value edits.
		owner.onEditStarted();
	}
}
