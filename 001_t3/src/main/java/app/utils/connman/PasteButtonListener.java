/*
 * Toolbar handler that imports connection text from the clipboard into the dialog, which shows a
 * notice instead when the clipboard holds no text.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteButtonListener extends SelectionAdapter {
	final ImportConnectionsDialog dialog;
	
	PasteButtonListener(ImportConnectionsDialog parent) {
		this.dialog = parent;
	}
	
	@Override
    public void widgetSelected(SelectionEvent event) {
        // Go through clipboard and search for connection URIs
        dialog.importFromClipboard();
    }
}
