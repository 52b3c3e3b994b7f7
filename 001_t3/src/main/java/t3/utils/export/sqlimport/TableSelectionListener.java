package t3.utils.export.sqlimport;

import java.util.function.Consumer;

import t3.veltavio.jdbc.TableDescription;

/**
 * Makes the table picked in the table selector the source of the import.
 */
class TableSelectionListener implements Consumer<TableDescription> {

    final SqlImportTab tab;

    TableSelectionListener(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void accept(TableDescription table) {
        // Catalog, schema and name together identify the chosen table.
        tab.setSourceSelection(table.getCatalog(), table.getSchema(), table.getName());
    }
}
