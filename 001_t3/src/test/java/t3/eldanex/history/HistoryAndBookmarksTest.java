/*
 * Opens the aggregation history and bookmark stores the way start-up does, changes them, then
 * opens fresh instances to check what was written. Each open reads the current file, so a later
 * open in the same test sees every earlier change. The history folds a repeated query text into
 * one entry, and containsItem finds a bookmark by its text whatever its time or name.
 */
package t3.eldanex.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import t3.eldanex.aggregation.AggregationBookmarkStore;
import t3.eldanex.aggregation.AggregationHistoryStore;
import t3.eldanex.aggregation.BookmarkedQuery;
import testsupport.TempHome;

/** Query history and bookmarks, through the aggregation editor's stores. */
class HistoryAndBookmarksTest {

    /**
     * JUnit calls this instance's extension callbacks around each test in the class.
     */
    @RegisterExtension
    final TempHome home = new TempHome();

    /** A store as the program opens it at start-up: read from its file. */
    private static <T> T open(Class<T> store) throws Exception {
        // The constructor is private, so reflection makes it accessible; each call gives a new
        // store.
        Constructor<T> constructor = store.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static BookmarkedQuery query(String text, long time) {
        // time is milliseconds after a fixed instant, so 3000 gives that instant plus three
        // seconds.
        return new BookmarkedQuery(text, Instant.ofEpochMilli(1_700_000_000_000L + time));
    }

    private static List<String> texts(List<HistoryItem> items) {
        // An item's toString gives its query text.
        return items.stream().map(HistoryItem::toString).collect(Collectors.toList());
    }

    @Test
    void historyKeepsRunQueriesNewestFirstAndReloadsThem() throws Exception {
        AggregationHistoryStore history = open(AggregationHistoryStore.class);
        assertTrue(history.addItem(query("[{$match: {a: 1}}]", 1000)));
        assertTrue(history.addItem(query("[{$limit: 5}]", 2000)));
        // The same text a second time is still accepted.
        assertTrue(history.addItem(query("[{$match: {a: 1}}]", 3000)));

        // Search lists newest first: the repeated query appears once, at its later time, ahead of
        // $limit.
        assertEquals(List.of("[{$match: {a: 1}}]", "[{$limit: 5}]"), texts(history.searchByText("")));
        assertEquals(List.of("[{$limit: 5}]"), texts(history.searchByText("limit")));
        // A null search term finds nothing, while an empty one finds everything.
        assertTrue(history.searchByText(null).isEmpty());

        AggregationHistoryStore reloaded = open(AggregationHistoryStore.class);
        // getItems lists oldest first, and the repeated entry kept the 3000 time.
        assertEquals(List.of("[{$limit: 5}]", "[{$match: {a: 1}}]"), texts(reloaded.getItems()));
        assertEquals(Instant.ofEpochMilli(1_700_000_003_000L), reloaded.getItems().get(1).getTimestamp());

        // Lowering the limit to 1 keeps only the newest entry and is written at once, as a fresh
        // open shows.
        reloaded.setMaxItems(1);
        assertEquals(List.of("[{$match: {a: 1}}]"), texts(open(AggregationHistoryStore.class).getItems()));
    }

    @Test
    void bookmarksAreAddedRenamedRemovedAndReloaded() throws Exception {
        AggregationBookmarkStore bookmarks = open(AggregationBookmarkStore.class);
        BookmarkedQuery open = query("[{$match: {status: 'open'}}]", 1000);
        open.setName("Open orders");
        BookmarkedQuery big = query("[{$match: {total: {$gt: 100}}}]", 2000);
        big.setName("Big orders");
        assertTrue(bookmarks.addItem(open));
        assertTrue(bookmarks.addItem(big));

        // Same text as big, with a later time and a new name.
        BookmarkedQuery renamed = query(big.toString(), 3000);
        renamed.setName("Large orders");
        assertTrue(bookmarks.replaceItem(big, renamed));
        // big is gone after the first replace, so the second finds nothing to replace.
        assertFalse(bookmarks.replaceItem(big, renamed));
        assertEquals(List.of(renamed.toString()), texts(bookmarks.searchByName("Large")));
        // Found by its text although this query has no name and a different time.
        assertTrue(bookmarks.containsItem(query(open.toString(), 0)));

        AggregationBookmarkStore reloaded = open(AggregationBookmarkStore.class);
        // Sorted by name, so "Large orders" comes before "Open orders".
        assertEquals(List.of("Large orders", "Open orders"),
                reloaded.getSortedItems().stream().map(HistoryItem::getName).collect(Collectors.toList()));
        assertTrue(reloaded.removeItems(List.of(open)));
        // The removal is saved, leaving one bookmark on the next open.
        assertEquals(1, open(AggregationBookmarkStore.class).getSortedItems().size());
    }

    @Test
    void unnamedBookmarksGetNumberedNamesWhenLoaded() throws Exception {
        AggregationBookmarkStore bookmarks = open(AggregationBookmarkStore.class);
        BookmarkedQuery first = query("[{$limit: 1}]", 1000);
        first.setName("");
        BookmarkedQuery second = query("[{$limit: 2}]", 2000);
        // An empty and a blank name; when the file is read again each becomes a numbered "Blank
        // Bookmark Entry" name.
        second.setName(" ");
        bookmarks.addItem(first);
        bookmarks.addItem(second);
        // Removing a query that was never stored returns false.
        assertFalse(bookmarks.removeItems(List.of(query("[{$skip: 1}]", 0))));

        List<String> names = open(AggregationBookmarkStore.class).getSortedItems().stream()
                .map(HistoryItem::getName).collect(Collectors.toList());
        assertEquals(2, names.size());
        assertTrue(names.stream().allMatch(n -> n.matches(".*Blank Bookmark Entry [12]")), names.toString());
        // The two blank entries get different numbers, 1 and 2.
        assertEquals(1, names.stream().filter(n -> n.endsWith("1")).count());
    }
}
