/*
 * Stores script bookmarks in the roaming settings file script-bookmark.settings, reached through
 * one lazily created instance. loadStore turns each stored map into a history entry, repairs blank
 * names and missing timestamps, and flags the result when it had to repair anything.
 */
package t3.eldanex.shell;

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

public class ScriptBookmarkStore extends HistoryStore {
    private static ScriptBookmarkStore instance;

    private ScriptBookmarkStore() {
    }

    public static ScriptBookmarkStore getInstance() {
        if (instance == null) {
            instance = new ScriptBookmarkStore();
        }
        return instance;
    }

    @Override
    protected LoadResult loadStore() {
        List<Map<String, Object>> entryMaps = readEntryMaps();
        // A null read yields an empty result that is not flagged.
        if (entryMaps != null) {
            List<HistoryItem> entries = new ArrayList<>();
            // only used to look up the map keys
            HistoryEntry tempEntry = new HistoryEntry("", null);
            int blankCount = 0;
            for (Map entryMap : entryMaps) {
                Object instant = entryMap.get(tempEntry.getTimestampKey());
                Instant timestamp = null;
                // Only Long values are read as epoch-millisecond timestamps; any other or absent
                // value leaves the timestamp null.
                if (instant instanceof Long) {
                    timestamp = Instant.ofEpochMilli((Long) instant);
                }
                String text = String.valueOf(entryMap.get(tempEntry.getType()));
                HistoryEntry entry = new HistoryEntry(text, timestamp);
                String name = String.valueOf(entryMap.get(tempEntry.getNameKey()));
                // Blank names get a numbered placeholder, counting from 1 in load order, so three
                // blank bookmarks become entries 1, 2 and 3.
                if (TextUtils.isBlank(name)) {
                    blankCount++;
                    name = "3T Blank Bookmark Entry " + blankCount;
                }
                entry.setName(name);
                entries.add(entry);
            }

            // Missing timestamps are checked on the entries as read, before
            // assignMissingTimestamps is applied to the list.
            boolean missing = entries.stream()
                    .anyMatch(p -> p.getTimestamp() == null);
            List<HistoryItem> entries1 = assignMissingTimestamps(entries);
            boolean affected = false;
            if (blankCount > 0) {
                affected = true;
                Logger.warn(blankCount + " blank script bookmark name converted");
            }

            // The result is flagged when any name was replaced or any timestamp was missing.
            return new LoadResult(entries1, affected || missing);
        }

        return new LoadResult(new ArrayList<>(), false);
    }

    @Override
    protected Path getStoreFile() {
        return AppPaths.resolveInRoamingDirectory("script-bookmark.settings");
    }
}
