/*
 * Handles a selection on the target database change link by asking the editor's controller to run
 * renameUnit on the editor's export unit.
 */
package t3.eldanex.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ChangeDatabaseListener extends SelectionAdapter {

	final ExportEditor owner;

	ChangeDatabaseListener(ExportEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.controller.renameUnit(owner.exporter);
	}

}
