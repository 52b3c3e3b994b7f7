/*
 * Tests the connection tree's nodes against an in-memory MongoDB server. They cover finding
 * databases, a database's folders once its collections are read, a dropped GridFS bucket, views
 * and the stats tooltips. Before each test, one connection fills two databases, shop and archive,
 * and a second connection is made for the test itself. A test loads shop by calling
 * listCollectionNames with true, as expanding its node does, and then reads its nodes.
 */
package t3.utils.tree;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import app.utils.connman.MongoConnection;
import app.utils.connman.ViewDefinition;
import testsupport.InMemoryMongo;

/** The connection tree's nodes: databases, their folders, finding collections and their stats. */
class ConnectionTreeTest {

	/**
	 * Each test instance gets its own server; closing it closes the connections made through it
	 * and then the server.
	 */
	@RegisterExtension
	final InMemoryMongo mongo = new InMemoryMongo();
	private MongoConnection conn;

	@BeforeEach
	void connect() throws Exception {
		MongoConnection setup = mongo.connect();
		// shop gets orders, the fs bucket's files and chunks collections, and photos.files with no
		// chunks collection beside it.
		for (String c : new String[] { "orders", "fs.files", "fs.chunks", "photos.files" }) {
			setup.getDatabase("shop").getCollection(c).insertOne(new Document("x", 1));
		}
		// A second document in orders makes the collection tooltip's count 2.
		setup.getDatabase("shop").getCollection("orders").insertOne(new Document("x", 2));
		setup.getDatabase("archive").getCollection("old").insertOne(new Document("x", 1));
		conn = mongo.connect();
	}

	/**
	 * Gives the nodes' names in list order; each node must be a SourceItem, or the cast fails.
	 */
	private static List<String> names(List<?> nodes) {
		return nodes.stream().map(n -> ((SourceItem) n).getName()).collect(Collectors.toList());
	}

	@Test
	void databasesAreSortedAndFound() {
		ConnectionNode node = ConnectionNode.create(conn);
		List<String> dbs = names(node.getDatabases());
		// Only the order of the two databases created here is checked.
		assertTrue(dbs.indexOf("archive") < dbs.indexOf("shop"), dbs.toString());
		assertSame(node, node.findDatabase("shop").getServer());
		assertNull(node.findDatabase("missing"));
	}

	@Test
	void collectionPickersListTheNamesOfADatabaseNotLoadedYet() {
		// The four names come back sorted by name rather than in the order they were created.
		assertEquals(List.of("fs.chunks", "fs.files", "orders", "photos.files"), conn.getCollectionNames("shop", false, true));
	}

	@Test
	void databaseFoldersShowCollectionsAndBucketsOnceLoaded() {
		DatabaseNode shop = new ConnectionNode(conn).findDatabase("shop");
		assertFalse(shop.isLoaded());
		assertTrue(shop.getCollections().isEmpty());

		conn.listCollectionNames("shop", true); // loads the database as expanding it does
		assertTrue(shop.isLoaded());
		assertEquals(List.of("fs.chunks", "fs.files", "orders", "photos.files"), names(shop.getCollections()));
		assertEquals(List.of("fs"), names(shop.getUsersFolder().getChildren()));
		assertEquals("shop", shop.getCollection("orders").getDatabaseName());
		assertNull(shop.getCollection("missing"));
		// a collection waits behind "Loading..." for its indexes, read when it is expanded
		assertFalse(shop.getCollection("orders").hasLoadedChildren());
		// fs.files has fs.chunks beside it, but photos.files has no photos.chunks, which is why
		// only fs shows as a bucket.
		assertTrue(shop.getCollection("fs.files").hasCompanionCollection());
		assertFalse(shop.getCollection("photos.files").hasCompanionCollection());
	}

	@Test
	void droppedBucketLeavesTheTreeOnRefresh() {
		DatabaseNode shop = new ConnectionNode(conn).findDatabase("shop");
		conn.listCollectionNames("shop", true);
		assertNotNull(shop.getCollection("fs.chunks"));

		// Removing the bucket takes both of its collections; the refresh reads the names again, so
		// their nodes go while orders stays.
		conn.removeGridFsBucket("shop", "fs");
		shop.refresh();
		assertNull(shop.getCollection("fs.chunks"));
		assertNull(shop.getCollection("fs.files"));
		assertTrue(shop.getUsersFolder().getChildren().isEmpty());
		assertNotNull(shop.getCollection("orders"));
	}

	@Test
	void pickerWithoutOptionsShowsBucketsButNotTheSystemFolder() {
		DatabaseNode shop = new ConnectionNode(conn).findDatabase("shop");
		conn.listCollectionNames("shop", true);
		// With no option flags, the provider gives two folders; SHOW_VIEWS adds System as a third.
		assertEquals(List.of("Collections", "GridFS Buckets"), names(List.of(new ConnectionTreeContentProvider(null, null).getChildren(shop))));
		assertEquals(List.of("Collections", "GridFS Buckets", "System"), names(List.of(
				new ConnectionTreeContentProvider(null, null, ConnectionTreeContentProvider.SHOW_VIEWS).getChildren(shop))));
	}

	@Test
	void viewsFolderShowsAddedViewsWithTheirSource() {
		DatabaseNode shop = new ConnectionNode(conn).findDatabase("shop");
		conn.listCollectionNames("shop", true);
		ViewDefinition big = new ViewDefinition();
		big.name = "big";
		big.viewOn = "orders";
		conn.addView("shop", big);
		shop.refresh();

		ViewNode view = shop.getFunction("big");
		List<Object> details = new ArrayList<>();
		// Details come through a callback; a view's only detail is the collection it reads from.
		view.collectDetails(details::add, false);
		assertEquals(List.of("view on: orders"), details);
		assertEquals("shop", view.getDatabaseName());

		conn.removeView("shop", "big");
		shop.refresh();
		assertNull(shop.getFunction("big"));
	}

	@Test
	void statsTooltipsOfDatabaseAndCollection() throws Exception {
		DatabaseNode shop = new ConnectionNode(conn).findDatabase("shop");
		conn.listCollectionNames("shop", true);

		CompletableFuture<Object> dbTip = new CompletableFuture<>();
		// The tooltip arrives through a callback, so a future takes the text and the test waits up
		// to ten seconds for it.
		shop.fetchToolTip(dbTip::complete, true);
		String text = (String) dbTip.get(10, TimeUnit.SECONDS);
		assertTrue(text.startsWith("Database: shop"), text);
		// The 4 counts fs.files and fs.chunks as well as orders and photos.files.
		assertTrue(text.contains("Collections: 4"), text);

		CompletableFuture<Object> collTip = new CompletableFuture<>();
		shop.getCollection("orders").fetchToolTip(collTip::complete, true);
		text = (String) collTip.get(10, TimeUnit.SECONDS);
		assertTrue(text.startsWith("Collection: shop.orders"), text);
		assertTrue(text.contains("Count: 2"), text);
	}
}
