/*
 * Copies the owning bar's count to the system clipboard as plain text when the menu item is
 * chosen. Any failure, including a null count, is logged and not thrown.
 */
package app.utils.gui;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CopyValueListener extends SelectionAdapter {

	final CountDocumentsBar    owner;

	CopyValueListener(CountDocumentsBar owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			Transfer textTransfer = TextTransfer.getInstance();
			Clipboard clipboard = new Clipboard(owner.getDisplay());
			clipboard.setContents(new Object[] { owner.count.toString() }, new Transfer[] { textTransfer });
			// Each copy makes a new Clipboard and disposes of it here, which releases its native
			// handle.
			clipboard.dispose();
		} catch (Throwable copyError) {
			Logger.error(copyError, "Failed to copy value to clipboard.");
		}
	}

} //class CopyValueListener
