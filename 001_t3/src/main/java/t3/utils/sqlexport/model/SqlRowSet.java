package t3.utils.sqlexport.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows one source document gives for one table.
 */
public class SqlRowSet {

    private final SqlTable table;
    private final List<SqlRow> rows = new ArrayList<>();

    public SqlRowSet(SqlTable table) {
        this.table = table;
    }

    public SqlTable getTable() {
        return table;
    }

    public List<SqlRow> getRows() {
        return rows;
    }

    public void add(SqlRow row) {
        rows.add(row);
    }

    /**
     * The row whose primary key holds the value of the given cell, e.g. the row a foreign key cell
     * refers to; null if there is none.
     */
    public SqlRow findRow(SqlCell key) {
        // Linear scan where the first match wins. With duplicate keys, only the earliest row is
        // found.
        for (SqlRow row : rows) {
            SqlCell primaryKey = row.getPrimaryKeyCell();
            // Rows without a key cell never match, and a null argument matches no row.
            if (primaryKey != null && primaryKey.hasSameValue(key)) {
                return row;
            }
        }
        return null;
    }
}
