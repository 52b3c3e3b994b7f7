package t3.utils.m.console;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item of the editor. Switches word wrap.
 */
class WordWrapAction extends SelectionAdapter {
	final ConsoleModel console;

	WordWrapAction(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Each click flips the current setting; the item keeps no state.
		console.toggleWordWrap();
	}
}
