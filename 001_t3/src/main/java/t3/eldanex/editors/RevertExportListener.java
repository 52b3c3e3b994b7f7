/*
 * Handles a click on the revert toolbar item by calling the editor's revertExport for the most
 * recent export.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RevertExportListener extends SelectionAdapter {

	final ExportEditor owner;


	RevertExportListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.revertExport();
	}

}
