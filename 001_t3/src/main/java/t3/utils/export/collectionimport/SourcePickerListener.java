/*
 * Callbacks for the source picker. Picking opens a collection dialog seeded with the current
 * source connection and, on OK, binds the chosen connection, database and collection and marks the
 * tab modified. Clearing unbinds the source.
 */
package t3.utils.export.collectionimport;

import org.eclipse.jface.window.Window;

import t3.utils.export.picker.SourcePickerCallbacks;

class SourcePickerListener implements SourcePickerCallbacks {
    final CollectionImportTab owner;

    SourcePickerListener(CollectionImportTab owner) {
        this.owner = owner;
    }

    @Override
    public void onPick() {
        final CollectionPickDialog dlg = new CollectionPickDialog(owner.getShell(), owner.getConnection());
        dlg.create();
        if (dlg.open() == Window.OK) {
            owner.setSource(dlg.getConnection(), dlg.getDatabaseName(), dlg.getCollectionName());
            owner.markModified();
        }
    }

    @Override
    public void onClear() {
        owner.clearSource();
    }
}
