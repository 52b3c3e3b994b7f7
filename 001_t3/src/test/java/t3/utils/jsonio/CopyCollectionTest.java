/*
 * Runs ConnectionTaskFactory.copyCollection between two in-memory MongoDB servers, and also from a
 * collection onto itself. The copy reports through a LogSink whose info message completes a future
 * the tests wait on, and an error or failure completes it exceptionally. Each test starts with two
 * orders documents and a qty index in the source.
 */
package t3.utils.jsonio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.LogSink;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.export.InsertionMode;
import t3.utils.progress.OpController;

/** Copy / paste of collections (ConnectionTaskFactory.copyCollection) against in-memory servers. */
class CopyCollectionTest {

    /**
     * These are fields, and JUnit creates a new test instance for each test, so every test gets
     * its own fresh servers.
     */
    MongoServer sourceServer = new MongoServer(new MemoryBackend());
    MongoServer targetServer = new MongoServer(new MemoryBackend());
    MongoConnection source;
    MongoConnection target;
    ConnectionTaskFactory factory = new ConnectionTaskFactory(new OpController(op -> { }), id -> null, () -> null);
    /**
     * Completed by the view's first report; later completions of a CompletableFuture are ignored,
     * so only the first message or error counts.
     */
    CompletableFuture<String> result = new CompletableFuture<>();

    /** Stands in for the operation view the copy reports to. */
    LogSink view = new LogSink() {
        public void flush() { }
        public void logInfo(String title, String message) { result.complete(title + ": " + message); }
        public void logError(String message, Throwable e) { result.completeExceptionally(e); }
        public void logFailure(String message, String details, Throwable e) { result.completeExceptionally(e); }
        public DocumentChange getOwner() { return null; }
        public void setOwner(DocumentChange owner) { }
        public boolean isOwner(DocumentChange owner) { return true; }
        public void setProgress(long soFar, long total) { }
        public void logEntry(String entry, String data) { }
    };

    private static MongoConnection connect(MongoServer server) throws Exception {
        MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
        // bind() starts the server, and the address it returns gives the port the connection info
        // points at as a standalone server on 127.0.0.1.
        mci.setStandaloneServer(new DBServerDescription("127.0.0.1", server.bind().getPort()));
        return MongoConnector.getInstance().connectSimple(mci);
    }

    @BeforeEach
    void start() throws Exception {
        source = connect(sourceServer);
        target = connect(targetServer);
        MongoDatabase shop = source.getDatabase("shop");
        shop.getCollection("orders").insertMany(List.of(new Document("_id", 1).append("qty", 5),
                new Document("_id", 2).append("qty", 2)));
        // A single-field index gets the default name qty_1, which the first test looks for on the
        // target.
        shop.getCollection("orders").createIndex(new Document("qty", 1));
    }

    @AfterEach
    void stop() {
        source.close();
        target.close();
        sourceServer.shutdownNow();
        targetServer.shutdownNow();
    }

    @Test
    void copiesCollectionWithIndexesToAnotherConnection() throws Exception {
        // The target already holds a document with _id 7; after OVERWRITE_EXISTING it holds
        // exactly the source documents, so that document is gone.
        target.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 7));
        factory.copyCollection(source, "shop", "orders", view, target, "shop", "orders",
                InsertionMode.OVERWRITE_EXISTING, true, true);
        // The message is the info title and text joined by ": ", and it counts both source
        // documents.
        assertEquals("Copy Documents: 2 document(s) copied.", result.get(30, TimeUnit.SECONDS));
        assertEquals(source.getDatabase("shop").getCollection("orders").find().into(new ArrayList<>()),
                target.getDatabase("shop").getCollection("orders").find().into(new ArrayList<>()));
        List<Document> indexes = target.getDatabase("shop").getCollection("orders").listIndexes().into(new ArrayList<>());
        assertTrue(indexes.stream().anyMatch(i -> "qty_1".equals(i.get("name"))), indexes.toString());
    }

    @Test
    void copyOntoItselfGoesThroughATemporaryCollection() throws Exception {
        // Same connection, database and collection on both sides, with new ids on clashes, so both
        // documents are inserted again and the count becomes four.
        factory.copyCollection(source, "shop", "orders", view, source, "shop", "orders",
                InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH, false, false);
        // The message itself is not checked; waiting for it makes the assertions run only after
        // the copy has reported.
        result.get(30, TimeUnit.SECONDS);
        MongoDatabase shop = source.getDatabase("shop");
        assertEquals(4, shop.getCollection("orders").countDocuments());
        // No extra collection is left once the copy reports back: the database lists only orders.
        assertEquals(List.of("orders"), shop.listCollectionNames().into(new ArrayList<>()));
    }
}
