/*
 * Flips word wrap in the viewer dialog's editor whenever the dialog's word-wrap check box is
 * selected or cleared.
 */
package t3.utils.json;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class WordWrapViewerListener extends SelectionAdapter {
	final JsonViewerDialog viewerDialog;

	WordWrapViewerListener(JsonViewerDialog viewerDialog) {
		this.viewerDialog = viewerDialog;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		viewerDialog.editor.toggleWordWrap();
	}
}
