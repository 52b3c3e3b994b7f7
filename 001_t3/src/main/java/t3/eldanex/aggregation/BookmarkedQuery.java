package t3.eldanex.aggregation;

import java.time.Instant;

import t3.eldanex.history.HistoryItem;

/**
 * An aggregation query text in the aggregation history or the aggregation bookmarks.
 */
public class BookmarkedQuery extends HistoryItem {

    public BookmarkedQuery(String query, Instant timestamp) {
        super(query, timestamp);
    }

    @Override
    public String getType() {
        // The type tag "aggregation" differs from SqlItem's "sql".
        return "aggregation";
    }
}
