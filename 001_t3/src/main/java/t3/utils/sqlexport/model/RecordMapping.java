package t3.utils.sqlexport.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rows one source document is mapped to, by table.
 */
public class RecordMapping implements SqlDataProvider {

    private final Map<SqlTable, SqlRowSet> tableMappings = new LinkedHashMap<>();

    public Map<SqlTable, SqlRowSet> getTableMappings() {
        // Both getters return the same live map, not a copy.
        return tableMappings;
    }

    @Override
    public Map<SqlTable, SqlRowSet> getRowsByTable() {
        return tableMappings;
    }

    /** The row set of the table, created on first use. */
    public SqlRowSet rowsOf(SqlTable table) {
        // Tables stay in the order they were first used, as LinkedHashMap keeps insertion order.
        return tableMappings.computeIfAbsent(table, SqlRowSet::new);
    }
}
