/*
 * Menu listener that copies the focused field with FieldName.FIELD.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the focused field ("Copy Field").
 */
class CopyFieldListener extends SelectionAdapter {
	final DocsViewPanel owner;

	CopyFieldListener(DocsViewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// FIELD copies the field, where the field-name listener passes FIELD_NAME.
		owner.copySelection(FieldName.FIELD);
	}
}
