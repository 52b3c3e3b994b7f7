package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that selects all, as the select-all key does: the editor's own select-all
 * action when set, else the whole text; afterSelectAll runs in both cases.
 */
class SelectAllAction extends SelectionAdapter {
	final ConsoleModel console;

	SelectAllAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (console.selectAllAction != null) {
			console.selectAllAction.run();
		} else {
			console.textWidget.selectAll();
		}

		// Runs after either way of selecting, so it sees the new selection.
		if (console.afterSelectAll != null) {
			console.afterSelectAll.run();
		}
	}
}
