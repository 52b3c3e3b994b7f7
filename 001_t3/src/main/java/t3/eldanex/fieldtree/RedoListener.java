/*
 * Redoes the last undone command, then notifies the controller's observers so that MappingPanel
 * can rerun its preview and refresh the tree.
 */
package t3.eldanex.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RedoListener extends SelectionAdapter {
	final MappingPanel panel;

	RedoListener(MappingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.panel.history.redo();
		this.panel.controller.notifyObservers();
	}
}
