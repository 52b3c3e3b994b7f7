package t3.utils.export.options;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.export.ExportFormat;

/**
 * Choosing this mongodump format deselects the other format's radio and sets the format, which
 * also gives the target file its extension.
 */
class BsonFolderListener extends SelectionAdapter {
    final MongodumpExportPage owner;
    final Button otherButton;
    final Button button;

    BsonFolderListener(MongodumpExportPage owner, Button otherButton, Button button) {
        this.owner = owner;
        this.otherButton = otherButton;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only the button that became selected acts; a deselect event on this button changes
        // nothing.
        if (button.getSelection()) {
            // Cleared by hand so only one of the two format buttons stays selected.
            otherButton.setSelection(false);
            owner.setFormat(ExportFormat.BSON_FOLDER);
            // Runs after the format is set, so the owner already holds the new format.
            owner.onEdited.run();
        }
    }
}
