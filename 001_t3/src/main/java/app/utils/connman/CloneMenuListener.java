/*
 * Context-menu Clone handler: each selection calls the dialog's cloneSelected, the same method the
 * toolbar's Clone button calls.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the context menu's Clone entry.
 */
class CloneMenuListener extends SelectionAdapter {

	final ConnectionDialogBase dialog;

	CloneMenuListener(final ConnectionDialogBase dialog) {
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		dialog.cloneSelected();
	}
}
