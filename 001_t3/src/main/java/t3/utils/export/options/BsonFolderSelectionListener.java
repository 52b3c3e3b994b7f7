/*
 * Selection handler for the folder choice of a mongodump export page. It sets the folder button to
 * the opposite of the archive button and switches the page's format to BSON_FOLDER.
 */
package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

class BsonFolderSelectionListener extends SelectionAdapter {
    final MongodumpExportPage owner;
    final Button folderButton;
    final Button archiveButton;

    BsonFolderSelectionListener(MongodumpExportPage owner, Button folderButton, Button archiveButton) {
        this.owner = owner;
        this.folderButton = folderButton;
        this.archiveButton = archiveButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // keep the two buttons mutually exclusive
        folderButton.setSelection(!archiveButton.getSelection());
        // The format is set on every selection event, whatever state the two buttons end up in.
        owner.setFormat(ExportFormat.BSON_FOLDER);
    }
}
