/*
 * Fills the license key box of ImportLicenseDialog from the system clipboard when the Paste button
 * is clicked. Clipboard text replaces the whole box content; when there is no text, or an error
 * occurs, an information dialog is shown instead.
 */
package t3.common.lic.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class PasteListener extends SelectionAdapter {
    final ImportLicenseDialog dialog;
    final Composite composite;

    PasteListener(ImportLicenseDialog dialog, Composite composite) {
        this.dialog = dialog;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        try {
            // A fresh Clipboard for each click, disposed right after reading, so no native handle
            // is held between clicks.
            Clipboard clipboard = new Clipboard(composite.getDisplay());
            String clipboardText = (String) clipboard.getContents(TextTransfer.getInstance());
            clipboard.dispose();
            // getContents returns null when the clipboard holds no text, for example when it holds
            // only an image.
            if (null == clipboardText) {
                MessageDialog.openInformation(composite.getShell(), "Information",
                        "The clipboard doesn't contain any text.");
            }
            else {
                dialog.keyText.setText(clipboardText);
            }
        }
        catch (final Throwable t) {
            // Catches Throwable so that even errors from the native clipboard end up in a message
            // instead of escaping into the event loop.
            MessageDialog.openInformation(composite.getShell(), "Information",
                    "Couldn't read from the clipboard:\n\n" + t.getMessage());
        }
    }
}
