/*
 * Vetoes the dialog shell's close event and hides the shell instead, so the same dialog can be
 * shown again later.
 */
package t3.eldanex.splash;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Hide on close
 *
 */
class DialogHideListener implements Listener {

	final WhatsNewDialog dialog;

	DialogHideListener(WhatsNewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleEvent(Event e) {
		e.doit = false;
		dialog.shell.setVisible(false);
	}

}
