package t3.utils.export.collectionimport;

import t3.utils.export.CollationConverter;

/**
 * A single row in the mapping table.
 */
public class MappingRow {

    MappingTable getTable() {
        return table;
    }

    /**
     * Must be within bounds for every list and array in the table; it is not checked here.
     */
    private final int rowIndex;

    final MappingTable table;

    /**
     * Constructs a MappingRow for a particular row in the table.
     *
     * @param rowIndex row to contain
     */
    MappingRow(MappingTable table, int rowIndex) {
        this.table = table;
        this.rowIndex = rowIndex;
    }

    /**
     * Gets the row index of this row
     *
     * @return the row index
     */
    int getRowIndex() {
        return rowIndex;
    }

    /**
     * Gets the original name from the "source" column
     *
     * @return the name
     */
    public String getSourceName() {
        return (String) table.sourceNames.get(rowIndex);
    }

    /**
     * Gets the active CollationConverter of this row.
     *
     * @return the active CollationConverter of the row.
     */
    CollationConverter getTarget() {
        // Reads and writes go straight to the shared array, so all views of the same index see the
        // change.
        return table.targets[rowIndex];
    }

    /**
     * Sets the currently applied CollationConverter of this row.
     *
     * @param converter the converter to assign
     */
    void setTarget(CollationConverter converter) {
        table.targets[rowIndex] = converter;
    }

    /**
     * Is the field enabled?
     */
    boolean isEnabled() {
        // Stored inverted: the table keeps a disabled flag.
        return !table.disabled[rowIndex];
    }

    /**
     * Sets whether this field is enabled
     */
    void setEnabled(boolean enabled) {
        table.disabled[rowIndex] = !enabled;
    }

    /**
     * Gets the target column name
     *
     * @return the column name
     */
    public String getTargetName() {
        return (String) table.targetNames.get(rowIndex);
    }

    /**
     * Sets the target column name
     */
    public void setTargetName(String target) {
        // Writes into the shared list; the list must allow set, so a fixed or unmodifiable list
        // would throw.
        table.targetNames.set(rowIndex, target);
    }
}
