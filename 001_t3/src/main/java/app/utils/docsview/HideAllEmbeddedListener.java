package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hides the embedded fields of all columns of the table.
 */
class HideAllEmbeddedListener extends SelectionAdapter {
	final DocsViewPanel owner;

	HideAllEmbeddedListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Acts on every column, not only the selected one.
		owner.hideAllFields();
	}
}
