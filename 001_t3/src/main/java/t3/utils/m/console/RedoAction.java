package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item of the editor. Redoes the last undone edit.
 */
class RedoAction extends SelectionAdapter {
	final ConsoleModel console;

	RedoAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Redo is done by the console; this item only forwards the click.
		console.redo();
	}
}
