/*
 * Runs the database drop and index tasks on the test thread against an in-memory server, then
 * checks the result on the server. The index test takes one index through its whole life: build it
 * from a definition with a derived name, load it back, rebuild it under a new name in place of the
 * old one, then drop it. Tasks report results through arrays or lists that the caller passes in. A
 * last test pins down which command replies count as errors.
 */
package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.mongodb.client.model.IndexOptions;

import app.utils.connman.MongoConnection;
import t3.utils.DocumentConverter;
import t3.utils.bson2.BsonConverter;
import t3.utils.index.IndexDefinition;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.IndexNode;
import testsupport.InMemoryMongo;

/**
 * Dropping databases and the index jobs (build, modify, show properties, drop) through the
 * background tasks the main window runs for them.
 */
class DatabaseAndIndexTasksTest {

    /**
     * Registered as an extension, so each test gets its own server.
     */
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    private MongoConnection conn;
    private ConnectionNode connection;

    @BeforeEach
    void connect() throws Exception {
        conn = mongo.connect();
        // orders holds one document with x and y; archive exists only so that it can be dropped.
        conn.getDatabase("shop").getCollection("orders").insertOne(new Document("x", 1).append("y", 2));
        conn.getDatabase("archive").getCollection("old").insertOne(new Document("x", 1));
        // Connects again once both databases exist, and the tree root is built from this
        // connection.
        conn = mongo.connect();
        connection = ConnectionNode.create(conn);
    }

    private List<String> indexNames() {
        // Index names, in the order the server lists them.
        return conn.getDatabase("shop").getCollection("orders").listIndexes().map(d -> d.getString("name"))
                .into(new ArrayList<>());
    }

    /** Builds the index as AppController.createIndex does: keys, options, derived name. */
    private CreateIndexTask buildIndex(IndexDefinition def, boolean dropExisting, String oldName, boolean[] dropped) {
        // The keys come from the definition's fields, in their order.
        Document keys = BsonConverter.toDocument(def.getDocFields());
        IndexOptions options = def.toIndexOptions();
        // A definition without a name gets one built from its keys: x ascending with y descending
        // gives x_1_y_-1.
        if (options.getName() == null) {
            options.name(DocumentConverter.toIndexName(keys));
        }
        // The name, derived or given, is also passed to the task as the index name.
        return new CreateIndexTask(null, conn, "shop", "orders", dropExisting, oldName, dropped, keys, options,
                options.getName());
    }

    @Test
    void dropDatabasesRemovesThemFromTheServer() {
        List<Object> dropped = new ArrayList<>();
        new DropDatabasesTask(null, List.of(connection.findDatabase("archive")), dropped).run();

        List<String> names = conn.getMongoClient().listDatabaseNames().into(new ArrayList<>());
        // Only the given database is dropped; shop stays.
        assertFalse(names.contains("archive"));
        assertTrue(names.contains("shop"));
        assertEquals(1, dropped.size());
    }

    @Test
    void buildModifyShowAndDropAnIndex() {
        IndexDefinition def = new IndexDefinition();
        def.addField("x", IndexDefinition.ASCENDING);
        def.addField("y", IndexDefinition.DESCENDING);
        // A one-element array that the task sets when it drops an index.
        boolean[] dropped = { false };
        buildIndex(def, false, null, dropped).run();
        assertTrue(indexNames().contains("x_1_y_-1"), indexNames().toString());
        // Building without dropExisting drops nothing.
        assertFalse(dropped[0]);

        // show properties: the definition is loaded back from the server
        IndexDefinition[] loaded = new IndexDefinition[1];
        // The task fills slot 0 with the definition it reads for the named index.
        new FetchIndexInfoTask(null, loaded, conn, "shop", "orders", "x_1_y_-1").run();
        // The field order survives the round trip through the server.
        assertEquals(List.of("x", "y"), new ArrayList<>(BsonConverter.toDocument(loaded[0].getDocFields()).keySet()));

        // modify: the loaded definition is renamed and built again, replacing the old index
        loaded[0].setName("byXY");
        // With dropExisting and the old name, x_1_y_-1 is removed as the new index is built.
        buildIndex(loaded[0], true, "x_1_y_-1", dropped).run();
        assertTrue(dropped[0]);
        // Only the default _id_ index and the renamed index remain.
        assertEquals(List.of("_id_", "byXY"), indexNames());

        DatabaseNode shop = connection.findDatabase("shop");
        // The database is loaded, as expanding it would, before its collection node is looked up.
        conn.listCollectionNames("shop", true);
        CollectionNode orders = shop.getCollection("orders");
        List<Object> droppedIndexes = new ArrayList<>();
        new DropIndexesTask(null, List.of(new IndexNode("byXY", orders)), droppedIndexes).run();
        assertEquals(List.of("_id_"), indexNames());
        assertEquals(1, droppedIndexes.size());
    }

    @Test
    void dropIndexesStopsAtAnUnknownIndexAndReportsTheOnesDropped() {
        // Given no name, the server calls this index x_1.
        conn.getDatabase("shop").getCollection("orders").createIndex(new Document("x", 1));
        DatabaseNode shop = connection.findDatabase("shop");
        conn.listCollectionNames("shop", true);
        CollectionNode orders = shop.getCollection("orders");
        IndexNode known = new IndexNode("x_1", orders);
        IndexNode missing = new IndexNode("nope_1", orders);
        List<Object> dropped = new ArrayList<>();

        // known comes first and is dropped; the missing index then makes the task throw.
        assertThrows(RuntimeException.class, () -> new DropIndexesTask(null, List.of(known, missing), dropped).run());
        // Only the index that was actually dropped is reported.
        assertEquals(List.of(known), dropped);
        assertEquals(List.of("_id_"), indexNames());
    }

    @Test
    void serverRepliesCountAsErrorsUnlessOkIsOne() {
        // An ok of 1.0 means success.
        assertFalse(AppController.isErrorResponse(new Document("ok", 1.0)));
        assertTrue(AppController.isErrorResponse(new Document("ok", 0.0).append("errmsg", "bad")));
        // A reply with no ok field at all counts as an error.
        assertTrue(AppController.isErrorResponse(new Document("errmsg", "no ok field")));
    }
}
