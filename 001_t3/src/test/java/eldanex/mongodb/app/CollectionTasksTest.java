/*
 * Runs the collection tasks directly on the test thread against an in-memory server, with no
 * window, then checks the server's own collection list. Each test starts from a database, shop,
 * that holds orders (two documents), users, and the fs.files and fs.chunks pair of a GridFS
 * bucket. A tree node for shop is built from a fresh connection. Tasks that remove things fill a
 * list passed in with the nodes they handled, which the tests compare. A task that fails throws
 * out of run.
 */
package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.IndexOptions;

import app.utils.connman.MongoConnection;
import app.utils.connman.ViewDefinition;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.ViewNode;
import testsupport.InMemoryMongo;

/**
 * The collection jobs of the connection tree (add, clear, drop, rename a collection, add and drop a
 * GridFS bucket, rename a view) through the background tasks the main window runs for them.
 */
class CollectionTasksTest {

    /**
     * Registered as an extension, so the server is set up and closed around each test.
     */
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    private MongoConnection conn;
    private DatabaseNode shop;

    @BeforeEach
    void connect() throws Exception {
        // Writing a document creates each collection; orders gets a second document for the count
        // checks.
        conn = mongo.connect();
        for (String c : new String[] { "orders", "users", "fs.files", "fs.chunks" }) {
            conn.getDatabase("shop").getCollection(c).insertOne(new Document("x", 1));
        }
        conn.getDatabase("shop").getCollection("orders").insertOne(new Document("x", 2));
        // Connects again once the data exists, and the tree node for shop is built from this new
        // connection.
        conn = mongo.connect();
        shop = ConnectionNode.create(conn).findDatabase("shop");
        conn.listCollectionNames("shop", true); // loads the database as expanding it does
    }

    /**
     * Reads names from the server itself rather than from the tree, so each check sees what the
     * task actually did.
     */
    private List<String> serverCollections() {
        return conn.getDatabase("shop").listCollectionNames().into(new ArrayList<>());
    }

    @Test
    void addCollectionCreatesItAndRefusesAnExistingName() {
        // No parent shell is passed, so the task runs without a window.
        new CreateCollectionTask(null, conn, shop, "invoices", new CreateCollectionOptions()).run();
        assertTrue(serverCollections().contains("invoices"));

        // orders already exists, so creating it again must fail.
        assertThrows(RuntimeException.class,
                () -> new CreateCollectionTask(null, conn, shop, "orders", new CreateCollectionOptions()).run());
    }

    @Test
    void clearCollectionRemovesDocumentsButKeepsIndexes() {
        // The index gets a name so the test can check that it survives after the documents are
        // removed.
        conn.getDatabase("shop").getCollection("orders").createIndex(new Document("x", 1), new IndexOptions().name("x_1"));
        List<Object> cleared = new ArrayList<>();
        CollectionNode orders = shop.getCollection("orders");

        new EmptyCollectionsTask(null, List.of(orders), cleared).run();

        assertEquals(0, conn.getDatabase("shop").getCollection("orders").countDocuments());
        assertTrue(conn.getDatabase("shop").getCollection("orders").listIndexes().map(d -> d.getString("name"))
                .into(new ArrayList<>()).contains("x_1"));
        // The cleared list receives the same node that was handled.
        assertEquals(List.of(orders), cleared);
    }

    @Test
    void dropCollectionsRemovesOnlyTheGivenOnes() {
        List<Object> dropped = new ArrayList<>();
        // Only orders is given, so users must remain.
        new DropCollectionsTask(null, List.of(shop.getCollection("orders")), dropped).run();

        assertFalse(serverCollections().contains("orders"));
        assertTrue(serverCollections().contains("users"));
        assertEquals(1, dropped.size());
    }

    @Test
    void addBucketMakesItsFilesAndChunksCollections() {
        new CreateGridFsBucketTask(null, conn, shop, "docs").run();
        // If the check fails, the message lists the collections that were found.
        assertTrue(serverCollections().containsAll(List.of("docs.files", "docs.chunks")), serverCollections().toString());
    }

    @Test
    void dropBucketDropsItsFilesAndChunksCollections() {
        // as the main window does: collect the bucket's collections, forget the bucket, drop them
        List<Object> files = List.of(shop.getCollection("fs.files"), shop.getCollection("fs.chunks"));
        conn.removeGridFsBucket("shop", "fs");
        List<Object> dropped = new ArrayList<>();

        new DropCollectionsTask(null, files, dropped).run();

        assertFalse(serverCollections().contains("fs.files"));
        assertFalse(serverCollections().contains("fs.chunks"));
        // The connection no longer lists fs among the buckets of shop.
        assertFalse(conn.getGridFsBuckets("shop").contains("fs"));
        // One entry for each collection node given.
        assertEquals(2, dropped.size());
    }

    @Test
    void renameCollectionKeepsDocumentsAndNeverOverwritesAnotherCollection() {
        new RenameCollectionTask(null, conn, shop, shop.getCollection("orders"), "sales").run();
        assertTrue(serverCollections().contains("sales"));
        assertFalse(serverCollections().contains("orders"));
        // Both orders documents moved along with the rename.
        assertEquals(2, conn.getDatabase("shop").getCollection("sales").countDocuments());

        // renaming onto an existing collection fails and leaves both in place
        assertThrows(RuntimeException.class,
                () -> new RenameCollectionTask(null, conn, shop, shop.getCollection("users"), "sales").run());
        // sales still holds the two moved documents, so nothing was overwritten.
        assertEquals(2, conn.getDatabase("shop").getCollection("sales").countDocuments());
        assertTrue(serverCollections().contains("users"));
    }

    @Test
    void renameViewRecreatesItUnderTheNewName() {
        ViewDefinition def = new ViewDefinition();
        def.name = "bigOrders";
        def.viewOn = "orders";
        // The view on orders keeps the documents whose x is above 1.
        def.pipeline = List.of(new Document("$match", new Document("x", new Document("$gt", 1))));
        // Running the definition's command document creates the view on the server.
        conn.getDatabase("shop").runCommand(def.toDocument());
        // The node is placed under the functions folder of shop.
        ViewNode view = new ViewNode(def, shop.getFunctionsFolder());

        // Recreates the view under the name largeOrders; the old name must be gone afterwards.
        new RecreateCollectionTask(null, conn, shop, view, "largeOrders").run();

        assertTrue(serverCollections().contains("largeOrders"));
        assertFalse(serverCollections().contains("bigOrders"));
    }
}
