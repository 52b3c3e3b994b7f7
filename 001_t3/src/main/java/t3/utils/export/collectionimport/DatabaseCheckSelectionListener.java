package t3.utils.export.collectionimport;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the database filter controls, and the collection filter that depends on them, when the
 * database checkbox is toggled.
 */
class DatabaseCheckSelectionListener extends SelectionAdapter {

    final BsonArchiveImportTab page;

    DatabaseCheckSelectionListener(final BsonArchiveImportTab page) {
        this.page = page;
    }

    /**
     * Runs on every toggle. The tab reads the checkbox state itself, so the event is not
     * inspected.
     */
    @Override
    public void widgetSelected(final SelectionEvent event) {
        this.page.updateDatabaseControls();
    }
}
