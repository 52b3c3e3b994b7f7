/*
 * Pastes JSON text into a collection that already holds documents, once for each insertion mode,
 * using an in-memory MongoServer. Each test starts a fresh server seeded with one document whose
 * _id is 1. paste builds a job with JobFactory.createJob, runs it through TransferRunner and
 * returns the collection's contents. The listener stores the final progress or the error in fields
 * that the assertions read as soon as run returns.
 */
package t3.utils.export.sink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.IndexOptions;

import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.export.InsertionMode;
import t3.utils.jsonio.JobFactory;
import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;
import t3.utils.transfer.job.TransferRunner;

/** Pasting / importing documents into a collection that already holds some: the insertion modes and their errors. */
class InsertionModeTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own memory-backed server
     * and nothing carries over.
     */
    MongoServer server = new MongoServer(new MemoryBackend());
    MongoConnection conn;
    MongoCollection<Document> people;
    /**
     * completed and error are filled only by the listener, and start as null in each test, which
     * assertNull(error) depends on.
     */
    TransferProgress completed;
    Throwable error;

    @BeforeEach
    void start() throws Exception {
        MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
        // The port comes from the address that bind returns, so the connection points at this
        // test's server.
        mci.setStandaloneServer(new DBServerDescription("127.0.0.1", server.bind().getPort()));
        conn = MongoConnector.getInstance().connectSimple(mci);
        people = conn.getDatabase("shop").getCollection("people");
        // The seed _id is the Integer 1, so a pasted NumberInt(1) clashes with it.
        people.insertOne(new Document("_id", 1).append("name", "Old").append("email", "a@x"));
    }

    @AfterEach
    void stop() {
        // The client is closed before the server is shut down.
        conn.close();
        server.shutdownNow();
    }

    private List<Document> paste(String json, InsertionMode mode) {
        // Each line of the text is one document to insert into shop.people with the chosen mode.
        TransferRunner runner = JobFactory.createJob(json, conn, "shop", "people", mode);
        runner.setCallbacks(new TransferListener() {
            public void onComplete(TransferProgress progress) { completed = progress; }
            public void onCancel(TransferProgress progress) { }
            public void onError(TransferProgress progress, Throwable e) { error = e; }
        });
        runner.run();
        return people.find().into(new ArrayList<>());
    }

    @Test
    void abortStopsAtAnExistingId() {
        paste("{_id: NumberInt(1), name: 'New'}", InsertionMode.ABORT);
        // ABORT reports the clashing _id in its message and leaves the seed document as it was.
        assertTrue(error.getMessage().contains("already contains object with _id:\n1"), error.getMessage());
        assertEquals("Old", people.find().first().get("name"));
    }

    @Test
    void skipCountsClashesAndKeepsTheRest() {
        List<Document> all = paste("{_id: NumberInt(1), name: 'New'}\n{_id: NumberInt(2), name: 'Bob'}", InsertionMode.SKIP);
        assertNull(error);
        // The clashing document is skipped, so the seed keeps the name Old, and the non-clashing
        // Bob is still inserted.
        assertEquals(List.of("Old", "Bob"), all.stream().map(d -> d.get("name")).toList());
        // One of the two pasted documents clashed, so the count is 1.
        assertEquals(1, completed.getByteCount()); // the skipped count
    }

    @Test
    void clashGetsANewIdAndDocumentsWithoutIdGetOne() {
        List<Document> all = paste("{_id: NumberInt(1), name: 'New'}\n{name: 'NoId'}", InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
        assertNull(error);
        // Three documents remain: the seed, the clashing one stored under a new id, and the one
        // that had no _id.
        assertEquals(3, all.size());
        // Both new ids are ObjectIds, whether they replaced a clashing id or filled a missing one.
        assertTrue(all.get(1).get("_id") instanceof ObjectId && all.get(2).get("_id") instanceof ObjectId, all.toString());
    }

    @Test
    void clashOnAnotherUniqueIndexIsNotSkipped() {
        // The pasted document has the new _id 2 but repeats the seed's email, so it clashes on
        // this index rather than on _id. SKIP does not skip it, and the duplicate key error
        // reaches onError.
        people.createIndex(new Document("email", 1), new IndexOptions().unique(true));
        paste("{_id: NumberInt(2), name: 'Bob', email: 'a@x'}", InsertionMode.SKIP);
        assertTrue(error != null && error.getMessage().contains("duplicate key"), String.valueOf(error));
    }
}
