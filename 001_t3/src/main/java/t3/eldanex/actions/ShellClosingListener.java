/*
 * Lets the shell close only when no earlier listener vetoed it and the owner confirms, then marks
 * the owner as exiting.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

class ShellClosingListener extends ShellAdapter {

	final AppWindow owner;

	ShellClosingListener(final AppWindow owner) {
		this.owner = owner;
	}

	@Override
	public void shellClosed(ShellEvent e) {
		if (e.doit) {
			e.doit = owner.confirmCloseWithOperations();
		}

		if (e.doit) {
			owner.markExiting();
		}

		super.shellClosed(e);
	}
}
