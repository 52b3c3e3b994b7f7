package t3.utils.m.console;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Hands the keys typed in the editor to its key bindings.
 */
class EditorKeyListener extends KeyAdapter {
	final ConsoleModel console;

	EditorKeyListener(ConsoleModel console) {
		this.console = console;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Every key press is passed on; nothing is filtered here.
		console.handleKeyPress(e);
	}
}
