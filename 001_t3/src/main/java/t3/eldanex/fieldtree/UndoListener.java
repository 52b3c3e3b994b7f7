/*
 * Undoes the last command, then notifies the controller's observers so that MappingPanel can rerun
 * its preview and refresh the tree.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoListener extends SelectionAdapter {
	final MappingPanel panel;

	UndoListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.panel.history.undo();
		this.panel.controller.notifyObservers();
	}
}
