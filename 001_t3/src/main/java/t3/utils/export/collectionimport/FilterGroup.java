package t3.utils.export.collectionimport;

import org.eclipse.swt.widgets.Composite;

/**
 * Holds the database and collection filter checkboxes of an archive import tab.
 */
class FilterGroup extends Composite {

    final BsonArchiveImportTab page;

    /**
     * The composite is placed in parent; the page is only stored.
     */
    FilterGroup(BsonArchiveImportTab page, Composite parent, int style) {
        super(parent, style);
        this.page = page;
    }
}
