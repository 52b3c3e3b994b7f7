package t3.utils.sqlexport;

import java.util.List;
import java.util.Map;

import t3.utils.sqlexport.model.SqlColumn;
import t3.utils.sqlexport.model.SqlTable;

/**
 * Provides character-offset based ID lookups for exported SQL statements.
 * <p>
 * These offsets represent the starting positions in a text-based SQL script for:
 * </p>
 * <ul>
 *   <li>Tables (CREATE TABLE statements)</li>
 *   <li>Columns (within CREATE TABLE statements)</li>
 *   <li>Rows (individual INSERT statements by index and table)</li>
 * </ul>
 *
 */
public class IdLookup {

    /**
     * Maps each {@link SqlTable} to its character offset in the script file.
     * These represent the beginning of CREATE TABLE statements.
     */
    private Map tableIds;

    /**
     * Maps each {@link SqlColumn} to its character offset within the script.
     * These represent column definitions inside CREATE TABLE statements.
     */
    private Map columnIds;

    /**
     * List of row-level ID mappings, one per record (batch).
     * Each map associates a {@link SqlTable} with the offset of its corresponding INSERT statement.
     */
    private List batchRowIds;

    /**
     * Constructs an {@code IdLookup} instance with existing offset maps.
     *
     * @param tableIds     the map of table offsets
     * @param columnIds    the map of column offsets
     * @param batchRowIds  the list of per-record row offsets
     */
    public IdLookup(Map tableIds, Map columnIds, List batchRowIds) {
        // The collections are kept by reference, so offsets recorded after construction are
        // visible here.
        this.tableIds = tableIds;
        this.columnIds = columnIds;
        this.batchRowIds = batchRowIds;
    }

    /**
     * Retrieves the offset of a given table's CREATE statement.
     *
     * @param type the statement type (table)
     * @return the offset as {@link Long}, or {@code null} if not tracked
     */
    public Long getTableId(SqlTable type) {
    	if (tableIds == null) return null;
    	// ScriptExport stores these as Long; a table that was never written gives null.
    	return (Long)tableIds.get(type);
    }

    /**
     * Retrieves the offset of a given column definition.
     *
     * @param column the column metadata
     * @return the offset as {@link Long}, or {@code null} if not tracked
     */
    public Long getColumnId(SqlColumn column) {
    	if (columnIds == null) return null;
    	// Column offsets are absolute positions in the script, not relative to their table.
    	return (Long)columnIds.get(column);
    }

    /**
     * Retrieves the offset of a specific row by batch index and statement type.
     *
     * @param rowIndex the index of the record (batch row)
     * @param type     the statement type (table of the row)
     * @return the offset as {@link Long}, or {@code null} if not found or invalid index
     */
    @SuppressWarnings("unchecked")
	public Long getBatchRowId(int rowIndex, SqlTable type) {
    	// Tracking off, an out-of-range index, or a record without an INSERT for that table all
    	// give null.
    	if (batchRowIds == null) return null;
    	if (rowIndex < 0) return null;
    	if (rowIndex >= batchRowIds.size()) return null;
		
    	// Each entry is a map from table to offset that ScriptExport adds once per record.
    	return ((Map<SqlTable, Long>)batchRowIds.get(rowIndex)).get(type);
    }
}
