package t3.utils.sqlexport.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row to insert into a table: a cell per column that has a value.
 */
public class SqlRow {

    private final SqlTable table;
    private final Map<SqlColumn, SqlCell> cells = new LinkedHashMap<>();

    public SqlRow(SqlTable table) {
        this.table = table;
    }

    public SqlTable getTable() {
        return table;
    }

    public Map<SqlColumn, SqlCell> getCells() {
        return cells;
    }

    public void put(SqlCell cell) {
        // One cell per column. A second cell for the same column replaces the first and keeps its
        // position.
        cells.put(cell.getColumn(), cell);
    }

    /** The cell of the table's primary key, or null when the row has none. */
    public SqlCell getPrimaryKeyCell() {
        // Also null when the table has a key but this row has no cell for it.
        return table.getPrimaryKey() == null ? null : cells.get(table.getPrimaryKey());
    }
}
