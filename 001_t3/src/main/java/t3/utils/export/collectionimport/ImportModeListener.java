/*
 * Maps the mode combo's selected text back to an InsertionMode on the owning tab, then marks the
 * tab modified.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.InsertionMode;

class ImportModeListener extends SelectionAdapter {
    final CollectionImportTab owner;

    ImportModeListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The match is by exact text. Text that matches no case leaves importMode unchanged, yet
        // the tab is still marked modified below.
        switch (owner.modeCombo.getText()) {
            case "Insert with new _id if _id exists":
                owner.importMode = InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH;
                break;
            case "Overwrite documents with same _id":
                owner.importMode = InsertionMode.OVERWRITE_EXISTING;
                break;
            case "Skip documents with existing _id":
                owner.importMode = InsertionMode.SKIP;
                break;
            case "Always insert with new _id":
                owner.importMode = InsertionMode.ALWAYS_INSERT_WITH_NEW_ID;
                break;
            case "Drop collection first if it already exists":
                owner.importMode = InsertionMode.DROP_EXISTING_COLLECTION;
                break;
            case "Abort if _id already exists":
                owner.importMode = InsertionMode.ABORT;
                break;
        }
        // Runs for every selection, including a reselection of the same entry, so any selection
        // counts as an edit.
        owner.markModified();
    }
}
