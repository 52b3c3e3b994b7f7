package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item of the editor. Undoes the last edit.
 */
class UndoAction extends SelectionAdapter {
	final ConsoleModel console;

	UndoAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Undo is done by the console; this item only forwards the click.
		console.undo();
	}
}
