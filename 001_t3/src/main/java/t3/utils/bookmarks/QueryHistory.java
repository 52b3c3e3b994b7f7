/*
 * Keeps the history of collection queries in query-history.settings under the list key "queries",
 * through one instance created on the first request and reused after that. loadItems turns each
 * stored map back into a Bookmark and leaves missing times to assignMissingTimestamps.
 */
package t3.utils.bookmarks;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.history.BoundedHistory;

/**
 * Lazily created singleton, bounded history of the collection queries run, in its own settings
 * file.
 */
public class QueryHistory extends BoundedHistory {
    private static QueryHistory instance;

    private QueryHistory() {
    }

    public static QueryHistory getInstance() {
        if (instance == null) {
            instance = new QueryHistory();
        }
        return instance;
    }

    @Override
    protected String getListKey() {
        return "queries";
    }

    @Override
    protected String getFileName() {
        return "query-history.settings";
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected List loadItems() {
        List list = loadFromFile();
        if (list == null) {
            return null;
        }
        List result = new ArrayList<>();
        // Built only to supply the key names that the stored maps use.
        Bookmark sample = new Bookmark(null);
        for (Map item : (List<Map>) list) {
            Object stamp = item.get(sample.getTimestampKey());
            // Only a Long becomes an Instant, read as epoch milliseconds; any other value, or a
            // missing one, gives null.
            Instant instant = stamp instanceof Long ? Instant.ofEpochMilli((long) stamp) : null;
            result.add(new Bookmark(String.valueOf(item.get(sample.getType())), instant));
        }
        return assignMissingTimestamps(result);
    }
}
