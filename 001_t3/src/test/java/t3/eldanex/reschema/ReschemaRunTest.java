/*
 * Runs whole reschema units against the in-memory server and reads the written collections back.
 * start saves the server's connection so targets can find it by id, and fills src with people,
 * customers and orders. run feeds the source's full query through a TransferRunner into the
 * project's results and fails on any error or cancel. read lists a target collection sorted by
 * _id. One test maps people into persons plus an extracted tags collection linked by keys, and the
 * other reads orders joined with customers.
 */
package t3.eldanex.reschema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.FieldType;
import t3.eldanex.merge.wizard.LookupSpec;
import t3.eldanex.reschema.model.CollectionNode;
import t3.eldanex.reschema.model.ExtractedNode;
import t3.eldanex.reschema.model.ForeignKeyNode;
import t3.eldanex.reschema.model.SourceField;
import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferProgress;
import t3.utils.transfer.job.TransferRunner;
import testsupport.InMemoryMongo;
import testsupport.TempHome;

/** Runs reschema units against the in-memory server as the editor joins them. */
class ReschemaRunTest {

    /**
     * Both extensions are static, so their home and server last for every test in the class.
     */
    @RegisterExtension
    static final TempHome home = new TempHome();
    @RegisterExtension
    static final InMemoryMongo mongo = new InMemoryMongo();
    /**
     * The server's connection info gives the id that every target below refers to.
     */
    static final MongoConnectionInfo info = mongo.info;
    static MongoConnection conn;

    /**
     * Each test gets its own temporary directory for its log file.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        // the targets find their connection by id among the saved connections
        ConnectionManager.getInstance().getConnectionStore().saveConnections(List.of(info));
        conn = mongo.connect();
        // Ann's age is the text "42" and Bob's is "x" with no tags, so age must be converted or
        // defaulted and nothing is extracted for Bob.
        conn.getDatabase("src").getCollection("people").insertMany(List.of(
                new Document("_id", 1).append("name", "Ann").append("age", "42").append("tags", List.of("a", "b")),
                new Document("_id", 2).append("name", "Bob").append("age", "x").append("tags", List.of())));
        conn.getDatabase("src").getCollection("customers").insertOne(new Document("_id", 7).append("name", "Ann"));
        // Order 10 points to customer 7 through customerId.
        conn.getDatabase("src").getCollection("orders").insertOne(new Document("_id", 10).append("customerId", 7));
    }

    /** What migrateAll queues for one unit: the source read in full into the unit's sink. */
    private void run(Project project, File log) {
        List<Throwable> errors = new ArrayList<>();
        // queryAll supplies every source document, and buildResults gets the log file to build the
        // sink.
        TransferRunner runner = new TransferRunner(project.getSource().queryAll(conn), project.buildResults(log));
        runner.setCallbacks(new TransferListener() {
            public void onComplete(TransferProgress p) { }
            public void onCancel(TransferProgress p) { errors.add(new Exception("cancelled")); }
            // Completion needs no action, while both cancel and error add an entry to errors,
            // which must stay empty.
            public void onError(TransferProgress p, Throwable e) { errors.add(e); }
        });
        runner.run();
        assertEquals(List.of(), errors);
    }

    private static List<Document> read(CollectionRef ref) {
        // Sorting by _id fixes the order, so people 1 and 2 come out in that order.
        return conn.getDatabase(ref.getDatabase()).getCollection(ref.getCollection()).find().sort(new Document("_id", 1)).into(new ArrayList<>());
    }

    @Test
    void runWritesMappedAndExtractedCollectionsLinkedByKey() throws Exception {
        CollectionRef persons = new CollectionRef(info.getId(), "dst", "persons");
        CollectionRef tags = new CollectionRef(info.getId(), "dst", "tags");
        Project project = new Project(new CollectionSource(info.getId(), "src", "people"), new ScanSettings());
        CollectionNode main = new CollectionNode(persons);
        main.addChild(new SourceField("_id", FieldType.UNKNOWN, "_id"));
        main.addChild(new SourceField("fullName", FieldType.UNKNOWN, "name"));
        SourceField age = new SourceField("age", FieldType.NUMBER_INT, "age");
        // age is typed NUMBER_INT with 0 set as its value; the assertion expects Ann's "42" as the
        // int 42 and Bob's "x" as 0.
        age.setValue(0);
        main.addChild(age);
        main.addChild(new ForeignKeyNode("tags_foreignKey", tags, true));
        ExtractedNode extracted = new ExtractedNode(tags);
        extracted.setUnwindPath("tags");
        extracted.setSourceArray(true);
        // With an empty source path, the assertion expects each array element itself as
        // extractedValue.
        SourceField value = new SourceField("extractedValue", FieldType.UNKNOWN, "");
        value.setExtracted(true);
        extracted.addChild(value);
        extracted.addChild(new ForeignKeyNode("people_foreignKey", persons, false));
        project.getSchemas().put(persons, main);
        project.getSchemas().put(tags, extracted);

        File log = dir.resolve("unit.log").toFile();
        run(project, log);

        List<Document> written = read(persons);
        // Ann's key is generated, so it is read from the written document; Bob must get a
        // different one.
        Object annKey = written.get(0).get("tags_foreignKey");
        assertNotEquals(annKey, written.get(1).get("tags_foreignKey"));
        assertEquals(List.of(new Document("_id", 1).append("fullName", "Ann").append("age", 42).append("tags_foreignKey", annKey),
                new Document("_id", 2).append("fullName", "Bob").append("age", 0).append("tags_foreignKey", written.get(1).get("tags_foreignKey"))), written);
        List<Document> extractedDocs = read(tags);
        // The generated _id values of extracted documents are removed before comparing.
        extractedDocs.forEach(d -> d.remove("_id"));
        // Ann's two tags become two documents, each linked back by annKey, and Bob's empty array
        // adds none.
        assertEquals(List.of(new Document("extractedValue", "a").append("people_foreignKey", annKey),
                new Document("extractedValue", "b").append("people_foreignKey", annKey)), extractedDocs);
        String text = Files.readString(log.toPath());
        // The log must mention the age field and end with the finish line.
        assertTrue(text.contains("'age'") && text.endsWith("Reschema finished." + System.lineSeparator()), text);
    }

    @Test
    void mergedSourceJoinsTheLookedUpCollection() {
        LookupSpec lookup = new LookupSpec("customers");
        lookup.setLocalField("customerId");
        lookup.setForeignField("_id");
        lookup.setAsField("customer");
        CollectionRef view = new CollectionRef(info.getId(), "dst", "orderView");
        Project project = new Project(new CollectionMerger(info.getId(), "src", "orders", lookup.toDbObject()), new ScanSettings());
        CollectionNode node = new CollectionNode(view);
        node.addChild(new SourceField("_id", FieldType.UNKNOWN, "_id"));
        // The path customer.0.name reads the name of the first joined customer.
        node.addChild(new SourceField("customerName", FieldType.UNKNOWN, "customer.0.name"));
        project.getSchemas().put(view, node);

        run(project, dir.resolve("merge.log").toFile());

        // The single order gives one document with the customer's name pulled in.
        assertEquals(List.of(new Document("_id", 10).append("customerName", "Ann")), read(view));
    }
}
