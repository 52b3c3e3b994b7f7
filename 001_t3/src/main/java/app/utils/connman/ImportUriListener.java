/*
 * Asks the user for a connection URI in a plain input dialog and, on OK, passes the trimmed text
 * to the dialog's importUri; cancelling does nothing.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportUriListener extends SelectionAdapter {
	final ConnectionDialog view;
	ImportUriListener(final ConnectionDialog view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final InputDialog dialog = new InputDialog(
				view.getShell(),
				"Import URI",
				"Enter your connection URI:",
				"",
				null
		);
		if( dialog.open() == Window.OK ) {
			view.importUri(dialog.getValue().trim(), true);
		}
	}
}
