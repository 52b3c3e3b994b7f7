/*
 * Copies the text of the bound field to the system clipboard as plain text when its widget is
 * selected.
 */
package app.utils.connman;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

class CopyToClipboardListener extends SelectionAdapter {
	final ConnectionDialog view;
	final Text textField;
	CopyToClipboardListener(final ConnectionDialog view, final Text textField) {
		this.view = view;
		this.textField = textField;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final String path = textField.getText();
		try {
			// The clipboard is created for the field's display and disposed after use; any error
			// is only logged.
			final Clipboard clipboard = new Clipboard(textField.getParent().getShell().getDisplay());
			final Transfer plainTextTransfer = TextTransfer.getInstance();
			// Null text goes in as the empty string.
			clipboard.setContents(
					new String[] {
							com.google.common.base.Strings.nullToEmpty( path )
					},
					new Transfer[] { plainTextTransfer }
			);
			clipboard.dispose();
		} catch (Throwable ex) {
			Logger.error(ex,"Clipboard error with copy path");
		}
	}
}
