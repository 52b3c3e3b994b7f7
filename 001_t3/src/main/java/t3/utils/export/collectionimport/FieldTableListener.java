package t3.utils.export.collectionimport;

import t3.utils.table.GridTable;
import t3.utils.table.TableListener;

/**
 * After a row of the field mapping table was edited, copies the table's types and enabled flags
 * back into the CSV options and rebuilds the document preview.
 */
class FieldTableListener implements TableListener {

    final CsvImportTab tab;
    final GridTable table;

    FieldTableListener(CsvImportTab tab, GridTable table) {
        this.tab = tab;
        this.table = table;
    }

    @Override
    public void itemEdited(Object row) {
        // Only mapping rows write back types and flags. Every edit still refreshes the preview and
        // marks the tab changed.
        if (row instanceof MappingRow) {
            MappingTable mapping = ((MappingRow) row).getTable();
            tab.setColumnTypes(mapping.targets);
            tab.setNullFlags(mapping.disabled);
        }
        tab.updateDocumentPreview(tab.previewRowCount);
        tab.markChanged();
    }
}
