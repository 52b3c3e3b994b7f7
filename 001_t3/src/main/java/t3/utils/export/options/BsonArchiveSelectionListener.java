/*
 * Selection handler for the archive choice of a mongodump export page. It sets the archive button
 * to the opposite of the folder button and switches the page's format to BSON_ARCHIVE.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

class BsonArchiveSelectionListener extends SelectionAdapter {
    final MongodumpExportPage owner;
    final Button archiveButton;
    final Button folderButton;

    BsonArchiveSelectionListener(MongodumpExportPage owner, Button archiveButton, Button folderButton) {
        this.owner = owner;
        this.archiveButton = archiveButton;
        this.folderButton = folderButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // keep the two buttons mutually exclusive
        archiveButton.setSelection(!folderButton.getSelection());
        // The format is set on every selection event, whatever state the two buttons end up in.
        owner.setFormat(ExportFormat.BSON_ARCHIVE);
    }
}
