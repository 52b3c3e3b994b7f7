package t3.utils.sqlexport.model;

import java.util.Map;

/**
 * Gives the rows mapped for each table.
 */
public interface SqlDataProvider {
    /**
     * Keyed by table. Each value holds that table's rows.
     */
    Map<SqlTable, SqlRowSet> getRowsByTable();
}
