package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the focused value as text ("Copy Value As Text").
 */
class CopyValueAsTextListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyValueAsTextListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// FieldName.VALUE_AS_TEXT; CopyValueListener passes FieldName.VALUE for the same value.
		owner.copySelection(FieldName.VALUE_AS_TEXT);
	}
}
