package app.utils.docsview;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtHelper;

/**
 * Shows an error dialog on the UI thread, unless the shell is gone by then.
 */
class ErrorDialogRunnable implements Runnable {
	final Shell shell;
	final String title;
	final String message;
	final Throwable t;

	ErrorDialogRunnable(Shell shell, String title, String message, Throwable t) {
		this.shell = shell;
		this.title = title;
		this.message = message;
		this.t = t;
	}

	@Override
	public void run() {
		// The dialog runs later on the UI thread, and the shell may have been disposed by then.
		if (SwtHelper.isWidgetNullOrDisposed(shell)) {
			return;
		}
		MessageDialogs.showErrorWithCause(shell, title, message, t);
	}
}
