package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the export options dialog for a new mapping when the New mapping toolbar item is clicked.
 */
class AddMappingListener extends SelectionAdapter {

	final ExportEditor owner;


	AddMappingListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		// No mapping is added here; this only starts the export options dialog.
		owner.runExportDialog();
	}

}
