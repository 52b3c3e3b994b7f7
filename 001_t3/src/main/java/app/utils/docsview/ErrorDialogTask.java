/*
 * Shows an exception dialog on a shell with the given title, message and error, and does nothing
 * once that shell has been disposed.
 */
package app.utils.docsview;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

class ErrorDialogTask implements Runnable {
    final Shell shell;
    final String title;
    final String message;
    final Throwable error;

    ErrorDialogTask(Shell shell, String title, String message, Throwable error) {
        this.shell = shell;
        this.title = title;
        this.message = message;
        this.error = error;
    }

    public void run() {
        if (shell.isDisposed()) return;
        MessageDialogs.showException(shell, title, message, error);
    }
}
