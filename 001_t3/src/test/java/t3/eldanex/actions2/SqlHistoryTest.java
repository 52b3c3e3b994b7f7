/*
 * Writes queries to the SQL tab's history and bookmark stores, then reads them back from their
 * settings files. For the whole class, user.home points at a temporary folder and is restored
 * afterwards. The history test expects a repeated query once, at its latest place. The bookmark
 * test expects a blank name to be replaced.
 */
package t3.eldanex.actions2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.history.HistoryItem;

/** The SQL tab's query history and bookmarks are written to their settings files and read back. */
class SqlHistoryTest {

    /**
     * Fixed base instant; later items are offset by whole seconds, so order and timestamps can be
     * compared exactly.
     */
    private static final Instant T0 = Instant.parse("2026-03-01T10:00:00Z");

    /**
     * Static, so JUnit creates it before the BeforeAll method runs and both tests share it.
     */
    @TempDir
    static Path home;

    private static String realHome;

    @BeforeAll
    static void useTempHome() {
        // Kept so the AfterAll method can put the original property back for later test classes.
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", realHome);
    }

    @Test
    void executedQueriesAreReadBackFromTheHistoryFile() {
        SqlHistory history = SqlHistory.getInstance();
        assertTrue(history.addItem(new SqlItem("SELECT a FROM t", T0)));
        history.addItem(new SqlItem("SELECT b FROM t", T0.plusSeconds(1)));
        // Adding the first query again moves it to the end: loaded order is b then a, and a
        // carries the newer timestamp, base plus two seconds.
        history.addItem(new SqlItem("SELECT a FROM t", T0.plusSeconds(2)));

        List<HistoryItem> loaded = history.loadItems();

        assertEquals(List.of("SELECT b FROM t", "SELECT a FROM t"),
                loaded.stream().map(HistoryItem::toString).collect(Collectors.toList()));
        assertEquals(T0.plusSeconds(2), loaded.get(1).getTimestamp());
    }

    @Test
    void bookmarksKeepTheirNamesAndBlankNamesGetOne() {
        SqlBookmarks bookmarks = SqlBookmarks.getInstance();
        SqlItem named = new SqlItem("SELECT * FROM orders", T0);
        named.setName("orders");
        SqlItem blank = new SqlItem("SELECT * FROM users", T0.plusSeconds(1));
        // A name of only whitespace counts as blank; after reloading it is expected to carry a
        // generated name ending in a counter of 1.
        blank.setName(" ");
        assertTrue(bookmarks.addItem(named));
        assertTrue(bookmarks.addItem(blank));

        var reloaded = bookmarks.loadStore();

        assertTrue(reloaded.isValid(), "a renamed blank bookmark must be saved again");
        List<HistoryItem> items = reloaded.getEntries();
        assertEquals("SELECT * FROM orders", items.get(0).toString());
        assertEquals("orders", items.get(0).getName());
        assertEquals("Acme Blank Bookmark Entry 1", items.get(1).getName());
    }
}
