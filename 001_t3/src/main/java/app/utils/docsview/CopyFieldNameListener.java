package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the name of the focused field ("Copy Field Name").
 */
class CopyFieldNameListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyFieldNameListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.copySelection(FieldName.FIELD_NAME);
	}
}
