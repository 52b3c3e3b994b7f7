package app.utils.connman;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

/**
 * When the connection manager of MongoDB connections becomes active and the clipboard holds a
 * connection string not offered before, offers to create a connection from it.
 */
class ClipboardConnectionWatcher extends ShellAdapter {

	/** the clipboard text last offered, so the same text is offered once */
	private static String lastOffered;

	final ConnectionDialogBase dialog;
	final Shell shell;

	ClipboardConnectionWatcher(final ConnectionDialogBase dialog, final Shell shell) {
		this.dialog = dialog;
		this.shell = shell;
	}

	@Override
	public void shellActivated(final ShellEvent event) {
		// Runs only with auto select on and a ConnectionManager, which createConnection below
		// requires.
		if (!dialog.autoSelect || !(dialog.getManager() instanceof ConnectionManager) || shell.isDisposed()) {
			return;
		}
		// The clipboard holds native resources, so it is disposed in finally even if reading
		// fails.
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		String text;
		try {
			text = (String) clipboard.getContents(TextTransfer.getInstance());
		} finally {
			clipboard.dispose();
		}
		if (text == null) {
			return;
		}
		// Trimmed before comparing, so whitespace around the same string does not cause a second
		// offer.
		text = text.trim();
		if (!(text.startsWith("mongodb://") || text.startsWith("mongodb+srv://")) || text.equals(lastOffered)) {
			return;
		}
		// Recorded before parsing, so a string that fails to parse is not tried again either. The
		// field is static and shared by all watchers.
		lastOffered = text;
		MongoConnectionInfo info;
		try {
			info = ConnectionStringCodec.parseUri(text);
		} catch (IllegalArgumentException e) {
			Logger.debug(e, "Clipboard text is no valid connection string");
			return;
		}
		if (MessageDialog.openQuestion(shell, "New Connection from Clipboard",
				"The clipboard holds a connection string:\n\n" + info.getName()
						+ "\n\nDo you want to create a new connection from it?")) {
			((ConnectionManager) dialog.getManager()).createConnection(info);
		}
	}
}
