package t3.eldanex.actions2;

import java.time.Instant;

import t3.eldanex.history.HistoryItem;

/**
 * A SQL query in the history or the bookmarks of the SQL tab.
 */
public class SqlItem extends HistoryItem {

    public SqlItem(String sql, Instant timestamp) {
        super(sql, timestamp);
    }

    @Override
    public String getType() {
        // The type tag "sql" differs from BookmarkedQuery's "aggregation".
        return "sql";
    }
}
