/*
 * Flips word wrap in the edit dialog's editor whenever the dialog's word-wrap check box is
 * selected or cleared.
 */
package t3.utils.json;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WordWrapEditorListener extends SelectionAdapter {
	final JsonEditDialog editorDialog;

	WordWrapEditorListener(JsonEditDialog editorDialog) {
		this.editorDialog = editorDialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		editorDialog.editor.toggleWordWrap();
	}
}
