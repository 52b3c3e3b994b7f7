/*
 * Reads the bookmark list from a settings file in the roaming directory and turns each stored map
 * into a named Bookmark. A blank name becomes a prefix plus a running count, and the base store
 * fills in any missing timestamp. The load result is flagged when either of these repairs
 * happened.
 */
package t3.utils.bookmarks;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.eldanex.history.HistoryStore;
import t3.eldanex.history.LoadResult;
import t3.utils.AppPaths;
import t3.utils.TextUtils;

/**
 * Lazily created singleton store of the named collection query bookmarks; getInstance is not
 * synchronized.
 */
public class BookmarkStore extends HistoryStore {
    private static BookmarkStore instance;

    private BookmarkStore() {
    }

    public static BookmarkStore getInstance() {
        if (instance == null) {
            instance = new BookmarkStore();
        }
        return instance;
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected LoadResult loadStore() {
        List list = readEntryMaps();
        if (list == null) {
            return new LoadResult(new ArrayList<>(), false);
        }
        List<Bookmark> result = new ArrayList<>();
        // Only used to look up the map keys
        Bookmark sample = new Bookmark(null);
        int blankCount = 0;
        for (Map item : (List<Map>) list) {
            Object stamp = item.get(sample.getTimestampKey());
            // Only a Long stamp is used. Any other type leaves the time to the query's own
            // timestamp field or to assignMissingTimestamps.
            Instant instant = stamp instanceof Long ? Instant.ofEpochMilli((long) stamp) : null;
            Bookmark bookmark = new Bookmark(String.valueOf(item.get(sample.getType())), instant);
            String name = String.valueOf(item.get(sample.getNameKey()));
            if (TextUtils.isBlank(name)) {
                // For example, the second blank name found becomes blankEntryPrefix followed by 2.
                ++blankCount;
                name = blankEntryPrefix + blankCount;
            }
            bookmark.setName(name);
            result.add(bookmark);
        }
        // This is checked before assignMissingTimestamps fills the gaps, so the result can still
        // report that timestamps were missing in the stored data.
        boolean missingStamp = result.stream().anyMatch(e -> e.getTimestamp() == null);
        List fixed = assignMissingTimestamps((List) result);
        if (blankCount > 0) {
            Logger.warn(blankCount + " blank query bookmark name converted");
        }
        return new LoadResult(fixed, blankCount > 0 || missingStamp);
    }

    @Override
    protected Path getStoreFile() {
        return AppPaths.resolveInRoamingDirectory("query-bookmark.settings");
    }
}
