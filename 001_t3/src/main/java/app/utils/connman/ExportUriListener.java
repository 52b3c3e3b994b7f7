/*
 * Opens the export URI dialog for the connection being edited, after first committing the dialog's
 * input; if committing fails the error is shown and no dialog opens.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportUriListener extends SelectionAdapter {

	final ConnectionDialog view;

	ExportUriListener(final ConnectionDialog view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			view.applyInput();
		} catch (Exception ex) {
			view.showError(ex);
			return;
		}
		final MongoConnectionInfo info = view.getConnectionInfo();
		final ExportUriDialog dialog = new ExportUriDialog(view.getShell());
		dialog.setConnection(info);
		dialog.setExporter(view.connectionService);
		dialog.setTitle("Export URI");
		dialog.open();
	}
}
