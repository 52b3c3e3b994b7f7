/*
 * Checks the stores behind the collection tab's query tools. Tests write through one store object
 * and read through a newly built one, so a check passes only if the data reached the settings
 * files. Stores are built with their declared no-argument constructor, and the TempHome extension
 * supplies the home their files live in. QueryCache is made with new and keyed by database and
 * collection, and FindQueryParser turns shell find text into a CollectionView.
 */
package t3.utils.bookmarks;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import t3.eldanex.history.HistoryItem;
import t3.utils.AppPaths;
import t3.utils.appprops.AppProperties;
import t3.utils.codec.query.CollectionView;
import testsupport.TempHome;

/** The collection tab's query bookmarks, query history, default query and pasted find queries. */
class QueryBookmarksTest {

	/**
	 * Registered on an instance field, so JUnit applies the extension around each test rather than
	 * once for the class.
	 */
	@RegisterExtension
	final TempHome home = new TempHome();

	/** A store as the application builds it on start, reading its file. */
	private static <T> T load(Class<T> type) throws Exception {
		// getDeclaredConstructor finds the constructor even if it is not public, and setAccessible
		// lets the test call it.
		Constructor<T> c = type.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/**
	 * One saved query in the stored form: filter, projection and sort as shell text in strings,
	 * limit and skip as numbers.
	 */
	private static final String QUERY = "{query: '{qty: {$gt: 5}}', projection: '{name: 1}', sort: '{name: -1}', limit: 10, skip: 2}";

	@Test
	void bookmarkIsSavedAndLoadedAgain() throws Exception {
		Bookmark b = new Bookmark(QUERY, Instant.now());
		b.setName("Big orders");
		// addItem returns true on success; that store is dropped at once, so the next load has to
		// read the bookmark from the file.
		assertTrue(load(BookmarkStore.class).addItem(b));

		BookmarkStore again = load(BookmarkStore.class);
		Bookmark loaded = (Bookmark) again.getSortedItems().get(0);
		assertEquals("Big orders", loaded.getName());
		assertEquals("{qty: {$gt: 5}}", loaded.getQuery());
		assertEquals("{name: -1}", loaded.getSort());
		assertEquals(10, loaded.getLimit());
		assertEquals(2, loaded.getSkip());
		// A bookmark built from the same query text, with no name and no time set, is still found,
		// so the match does not need those two.
		assertTrue(again.containsItem(new Bookmark(QUERY)));
	}

	@Test
	void bookmarksWithBlankNameOrNoTimestampAreRepairedOnLoad() throws Exception {
		Path file = AppPaths.resolveInRoamingDirectory("query-bookmark.settings");
		// Entry "0" has a blank name and no timestamp; entry "1" has a name and a time.
		Files.writeString(file, "{\"0\": {\"name\": \" \", \"query\": \"{query: '{a: 1}'}\"},"
				+ " \"1\": {\"name\": \"b\", \"query\": \"{query: '{b: 1}'}\", \"timestamp\": 1700000000000}}");

		List<HistoryItem> items = load(BookmarkStore.class).getSortedItems();
		assertEquals(2, items.size());
		// The sorted list puts the complete entry "b" first and the repaired entry after it.
		assertEquals("b", items.get(0).getName());
		// a missing time is set just before the earliest one known
		assertEquals("3T Blank Bookmark Entry 1", items.get(1).getName());
		assertTrue(items.get(1).getTimestamp().isBefore(items.get(0).getTimestamp()));
		// the repaired entries were written back
		assertEquals("3T Blank Bookmark Entry 1", load(BookmarkStore.class).searchByName("Blank").get(0).getName());
	}

	@Test
	void queriesRunAreKeptInTheHistory() throws Exception {
		// Each addItem uses its own store, so both entries must go through the file for the later
		// load to see them.
		load(QueryHistory.class).addItem(new Bookmark("{query: '{a: 1}'}", Instant.ofEpochMilli(1000)));
		load(QueryHistory.class).addItem(new Bookmark("{query: '{b: 2}'}", Instant.ofEpochMilli(2000)));

		List<HistoryItem> items = load(QueryHistory.class).getItems();
		assertEquals(2, items.size());
		// Items come oldest first here, so index 1 holds {b: 2}; a query saved without a
		// projection reads back with {} as its projection.
		assertEquals("{b: 2}", ((Bookmark) items.get(1)).getQuery());
		assertEquals("{}", ((Bookmark) items.get(1)).getProjection());
	}

	@Test
	void historyOverTheMaximumKeepsTheNewestOnLoad() throws Exception {
		for (int i = 1; i <= 3; i++) {
			// Three entries, one second apart, are written before the limit is lowered.
			load(QueryHistory.class).addItem(new Bookmark("{query: '{a: " + i + "}'}", Instant.ofEpochMilli(i * 1000)));
		}
		int max = AppProperties.getInstance().getMaxHistorySize();
		// Lowering the limit only after writing makes the trim to the newest two happen at load.
		// The finally block restores the limit because AppProperties is one shared instance.
		AppProperties.getInstance().setMaxHistorySize(2);
		try {
			List<HistoryItem> items = load(QueryHistory.class).getItems();
			assertEquals(List.of("{a: 2}", "{a: 3}"), items.stream().map(i -> ((Bookmark) i).getQuery()).collect(Collectors.toList()));
		} finally {
			AppProperties.getInstance().setMaxHistorySize(max);
		}
	}

	@Test
	void defaultQueryIsKeptPerCollection() {
		// With null as the first argument, the default query is stored for shop and orders.
		new QueryCache().store(null, "shop", "orders", new Bookmark(QUERY));

		QueryCache cache = new QueryCache();
		Bookmark loaded = cache.load(null, "shop", "orders");
		assertEquals("{qty: {$gt: 5}}", loaded.getQuery());
		assertEquals(10, loaded.getLimit());
		assertEquals("{}", cache.load(null, "shop", "users").getQuery());
		// "shopo" plus "rders" has the same letters as "shop" plus "orders" yet finds nothing, so
		// database and collection are kept apart in the key.
		assertEquals("{}", cache.load(null, "shopo", "rders").getQuery());

		cache.store(null, "shop", "orders", null); // "reset default query"
		// After storing null, a newly made cache gives {} again, so the reset reached the stored
		// data.
		assertEquals("{}", new QueryCache().load(null, "shop", "orders").getQuery());
	}

	@Test
	void pastedFindQueryIsParsed() throws Exception {
		CollectionView view = FindQueryParser.parseFindQuery(
				"db.orders.find({qty: {$gt: 5}}, {name: 1}).sort({name: -1}).skip(2).limit(10)");
		assertEquals("orders", view.getCollectionName());
		// shell numbers are doubles, as in the mongo shell
		assertEquals(new Document("qty", new Document("$gt", 5.0)), view.getFilter());
		assertEquals(new Document("name", 1.0), view.getProjection());
		assertEquals(new Document("name", -1.0), view.getSort());
		// Skip and limit are read as whole numbers, unlike the document values.
		assertEquals(2, view.getSkip());
		assertEquals(10, view.getLimit());

		// A call other than find is refused with a message mentioning a valid find query, while
		// text cut off inside the filter is refused as a syntax error.
		Exception e = assertThrows(Exception.class, () -> FindQueryParser.parseFindQuery("db.orders.count()"));
		assertTrue(e.getMessage().contains("valid find query"), e.getMessage());
		e = assertThrows(Exception.class, () -> FindQueryParser.parseFindQuery("db.orders.find({qty: "));
		assertTrue(e.getMessage().startsWith("Syntax Error"), e.getMessage());
	}
}
