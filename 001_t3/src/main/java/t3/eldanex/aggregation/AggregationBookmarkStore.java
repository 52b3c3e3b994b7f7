/*
 * Loads saved aggregation bookmarks from a settings file in the roaming directory and rebuilds
 * each stored map as a BookmarkedQuery. It is a lazily created singleton. loadStore turns the raw
 * entry maps from readEntryMaps into named bookmarks, gives blank names a number, and fills
 * missing timestamps through assignMissingTimestamps. The LoadResult flag records whether loading
 * had to alter anything.
 */
package t3.eldanex.aggregation;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.eldanex.history.HistoryItem;
import t3.eldanex.history.HistoryStore;
import t3.eldanex.history.LoadResult;
import t3.utils.AppPaths;
import t3.utils.TextUtils;

public class AggregationBookmarkStore extends HistoryStore {
    private static AggregationBookmarkStore instance;

    private AggregationBookmarkStore() {
    }

    public static AggregationBookmarkStore getInstance() {
        // The first call creates the instance, and later calls return that same one.
        if (instance == null)
            instance = new AggregationBookmarkStore();

        return instance;
    }

    @Override
    protected LoadResult loadStore() {
        List items = this.readEntryMaps();
        // When no entries can be read, the result is an empty, unmodified list.
        if (items == null)
            return new LoadResult(new ArrayList(), false);

        List<HistoryItem> bookmarks = new ArrayList<>();
        // Only used to look up the keys of the stored entries
        BookmarkedQuery template = new BookmarkedQuery("", (Instant)null);
        int blankNameCount = 0;

        for (Map map : (List<Map>) items) {
            Object tsObj = map.get(template.getTimestampKey());
            Instant timestamp = null;
            // Timestamps are stored as epoch milliseconds. Any other value type, or a missing key,
            // leaves the timestamp null so it is filled in later.
            if (tsObj instanceof Long) {
                timestamp = Instant.ofEpochMilli((Long)tsObj);
            }

            String query = String.valueOf(map.get(template.getType()));
            BookmarkedQuery bookmark = new BookmarkedQuery(query, timestamp);
            String name = String.valueOf(map.get(template.getNameKey()));
            // Blank names get a generated, numbered name
            if (TextUtils.isBlank(name)) {
                ++blankNameCount;
                // Example: three blank names in the file become numbered 1, 2 and 3, in file
                // order.
                name = "Acme Blank Bookmark Entry " + blankNameCount;
            }

            bookmark.setName(name);
            bookmarks.add(bookmark);
        }

        // This check runs before assignMissingTimestamps fills the gaps, so the flag still sees
        // that a timestamp was missing.
        boolean modifiedTime = bookmarks.stream().anyMatch((bm) -> {
            return bm.getTimestamp() == null;
        });
        List finalBookmarks = this.assignMissingTimestamps(bookmarks);
        boolean blankNamesConverted = false;
        if (blankNameCount > 0) {
            blankNamesConverted = true;
            Logger.warn(blankNameCount + " blank script bookmark name converted");
        }

        // The result is marked modified when a name was generated or a timestamp was missing.
        return new LoadResult(finalBookmarks, blankNamesConverted || modifiedTime);
    }

    @Override
    protected Path getStoreFile() {
        return AppPaths.resolveInRoamingDirectory("aggregation-bookmark.settings");
    }
}
