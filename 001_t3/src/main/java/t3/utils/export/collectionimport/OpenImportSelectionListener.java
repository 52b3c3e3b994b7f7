/*
 * Selection listener that has the BsonArchiveImportTab page update its collection controls each
 * time the widget it listens to is selected.
 */
package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenImportSelectionListener extends SelectionAdapter {

    final BsonArchiveImportTab page;

    OpenImportSelectionListener(final BsonArchiveImportTab page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.page.updateCollectionControls();
    }
}
