/*
 * Seeds the aggregation bookmark and history settings files in a temporary home, then reads them
 * through each store's singleton and checks what is written back. Bookmarks are maps keyed by
 * index strings. A blank name is expected to be replaced, a missing timestamp filled in, and an
 * added bookmark stored under the next key. History is a list under "aggregations". Loading orders
 * it by timestamp, oldest first, and adding a pipeline already present moves it to the end instead
 * of duplicating it.
 */
package t3.eldanex.aggregation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import t3.eldanex.history.HistoryItem;
import t3.utils.AppPaths;
import t3.utils.JsonFileUtils;
import testsupport.TempHome;

/** The editor's bookmarks and its history of run pipelines, kept in the user's settings folder. */
class AggregationBookmarksTest {

    /**
     * An instance field, so JUnit registers a separate TempHome for each test method.
     */
    @RegisterExtension
    final TempHome home = new TempHome();

    @Test
    void bookmarksAreLoadedRepairedAndSavedBack() {
        Path file = AppPaths.resolveInRoamingDirectory("aggregation-bookmark.settings");
        JsonFileUtils.writeJsonMap(file, Map.of(
                "0", Map.of("aggregation", "db.a.aggregate([])", "name", " ", "timestamp", 1700000000000L),
                "1", Map.of("aggregation", "db.b.aggregate([])", "name", "B")));

        AggregationBookmarkStore store = AggregationBookmarkStore.getInstance();

        List<HistoryItem> items = store.getSortedItems();
        assertEquals(List.of("db.a.aggregate([])", "db.b.aggregate([])"), items.stream().map(HistoryItem::toString).toList());
        assertTrue(items.get(0).getName().endsWith("Blank Bookmark Entry 1"));
        assertEquals(Instant.ofEpochMilli(1700000000000L), items.get(0).getTimestamp());
        // The bookmark saved without a timestamp is expected to load one millisecond before the
        // other's value: 1700000000000 - 1 = 1699999999999.
        assertEquals(Instant.ofEpochMilli(1699999999999L), items.get(1).getTimestamp());
        // the bookmark button finds a pipeline by its text, whatever its name
        assertEquals("B", store.findItem(new BookmarkedQuery("db.b.aggregate([])", null)).getName());

        BookmarkedQuery added = new BookmarkedQuery("db.c.aggregate([])", Instant.now());
        added.setName("C");
        assertTrue(store.addItem(added));
        Map<?, ?> saved = JsonFileUtils.readJsonMap(file);
        assertEquals(3, saved.size());
        // The generated name replaces the blank one in the file as well, not only in memory.
        assertEquals(items.get(0).getName(), ((Map<?, ?>) saved.get("0")).get("name"));
        assertEquals("db.c.aggregate([])", ((Map<?, ?>) saved.get("2")).get("aggregation"));
    }

    @Test
    void historyKeepsEachRunOnceNewestLast() {
        Path file = AppPaths.resolveInRoamingDirectory("aggregation-history.settings");
        JsonFileUtils.writeJsonMap(file, Map.of("aggregations", List.of(
                Map.of("aggregation", "x", "timestamp", 1700000002000L),
                Map.of("aggregation", "y", "timestamp", 1700000001000L))));

        AggregationHistoryStore history = AggregationHistoryStore.getInstance();
        // The file lists x before y, but y's timestamp is 1000 ms earlier, so y loads first.
        assertEquals(List.of("y", "x"), history.getItems().stream().map(HistoryItem::toString).toList());

        assertTrue(history.addItem(new BookmarkedQuery("y", Instant.now())));

        assertEquals(List.of("y", "x"), history.searchByText("").stream().map(HistoryItem::toString).toList());
        List<?> saved = (List<?>) JsonFileUtils.readJsonMap(file).get("aggregations");
        // Still two entries after adding y again, with y now the last one in the file.
        assertEquals(2, saved.size());
        assertEquals("y", ((Map<?, ?>) saved.get(1)).get("aggregation"));
    }
}
