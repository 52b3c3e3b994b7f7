/*
 * Handles a click on the run toolbar item by calling the editor's startExport to start a monitored
 * export.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunExportListener extends SelectionAdapter {

	final ExportEditor owner;


	RunExportListener(ExportEditor exportEditor) {
		owner = exportEditor;
	}


	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.startExport();
	}

}
