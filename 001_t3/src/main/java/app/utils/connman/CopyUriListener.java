/*
 * Copies the dialog's URI text to the system clipboard and tells the user whether it worked. When
 * auditing is enabled, it also records the outcome against the connection's name.
 */
package app.utils.connman;

import java.time.ZonedDateTime;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.features.AppFeatures;

class CopyUriListener extends SelectionAdapter {
    final ExportUriDialog dialog;

    CopyUriListener(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        boolean copied;
        try {
            // A new clipboard is created on each click and disposed right after its contents are
            // set, because SWT clipboards hold native resources until disposed.
            Clipboard cb = new Clipboard(dialog.getShell().getDisplay());
            TextTransfer textTransfer = TextTransfer.getInstance();
            cb.setContents(new String[]{dialog.uriText.getText()},
                    new Transfer[]{textTransfer});
            cb.dispose();
            copied = true;
            MessageDialog.openInformation(
                    dialog.getShell()
                    , "Export URI"
                    , "The URI was copied to the clipboard.");
        } catch (Throwable t) {
            // Any throwable from the clipboard calls is shown in a message instead of propagating,
            // and copied becomes false for the audit entry.
            copied = false;
            MessageDialog.openInformation(
                    dialog.getShell()
                    , "Export URI"
                    , "Could not copy URI to the clipboard:\n\n" + t.getMessage());
        }
        // The audit entry is written after both success and failure, with copied as its result
        // flag.
        if (AppFeatures.isAuditEnabled()) {
            AuditLogger.log(
                    ZonedDateTime.now()
                    , "Connection Manager"
                    , dialog.connection.getName()
                    , "To URI"
                    , copied
            );
        }
    }
}
