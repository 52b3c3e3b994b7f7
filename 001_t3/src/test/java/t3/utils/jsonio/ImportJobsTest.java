/*
 * Runs JSON, CSV and collection imports through ConnectionTaskFactory against an in-memory server
 * and checks what lands in the "shop" database. Each import runs in the background, and its finish
 * callback completes the shared future done. contents waits on that future before reading a
 * collection, so the assertions only see finished imports. The factory maps every connection id to
 * the extension's one connection info, and each test opens a fresh connection and closes it
 * afterwards.
 */
package t3.utils.jsonio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.MongoConnectionInfo;
import app.utils.docsview.MessageLevel;
import t3.utils.export.CollationConverter;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportSpec;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formats.JsonExportOptions;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CollectionReference;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.target.ExportTarget;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import testsupport.InMemoryMongo;

/** Import runs (Import tabs → ConnectionTaskFactory.importJson/importCsv/importCollection) against the in-memory server. */
class ImportJobsTest {

    @TempDir
    Path dir;
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    /**
     * Read from the extension when the test instance is built; the factory's lookup returns it for
     * any id.
     */
    final MongoConnectionInfo mci = mongo.info;
    MongoConnection conn;
    /**
     * The listener ignores new operations; the test that inspects operations builds its own
     * controller.
     */
    OpController controller = new OpController(op -> { });
    ConnectionTaskFactory factory;
    /**
     * Completed with an empty string by an import's finish callback, and read by contents.
     */
    CompletableFuture<Object> done = new CompletableFuture<>();

    @BeforeEach
    void start() throws Exception {
        conn = mongo.connect();
        factory = new ConnectionTaskFactory(controller, id -> mci, () -> null);
    }

    @AfterEach
    void stop() {
        conn.close();
    }

    /**
     * Fails the test with a TimeoutException if the import hasn't finished within 30 seconds, then
     * returns the whole collection in natural order.
     */
    private List<Document> contents(String collection) throws Exception {
        done.get(30, TimeUnit.SECONDS);
        return conn.getDatabase("shop").getCollection(collection).find().into(new ArrayList<>());
    }

    /** Plain JSON numbers are shell doubles: _id 1 clashes with the stored 1 and is skipped. */
    @Test
    void importsValidatedJsonFileSkippingExistingIds() throws Exception {
        // Stored with the Integer id 1; SKIP mode must leave this document as it is.
        conn.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Old"));
        Path file = Files.writeString(dir.resolve("people.json"),
                "{\"_id\": 1, \"name\": \"Ann\"}\n{\"_id\": 2, \"name\": \"Bob\", \"tags\": [\"a\"]}\n");
        // The first argument true turns on validation of the file before the import.
        JsonImportUnit unit = new JsonImportUnit(true, new ImportTarget(mci.getId(), "shop", "people", InsertionMode.SKIP),
                ExportFileLocation.fromPath(file));
        factory.importJson(List.of(unit), () -> done.complete(""), new ServiceFactory());
        // The expected list spells out the types: Integer 1 for the kept document and Double 2.0
        // for the imported one. Document equality uses Java equals, so an Integer 2 here would not
        // match.
        assertEquals(List.of(new Document("_id", 1).append("name", "Old"),
                new Document("_id", 2.0).append("name", "Bob").append("tags", List.of("a"))), contents("people"));
    }

    /** The shell format of an export reads back with the types: Int32 stays Int32 beside Double and Int64. */
    @Test
    void importsItsOwnJsonExportWithTheTypes() throws Exception {
        // Holds one Integer, one Double and one Long, so each numeric type has to survive the
        // export and import.
        Document ada = new Document("_id", 1).append("age", 36).append("score", 36.0).append("n", 5L);
        conn.getDatabase("shop").getCollection("people").insertOne(ada);
        // Makes ids resolved through the global lookup reach the in-memory server too, not only
        // those resolved through the factory.
        ConnectionInfoLookups.setDefaultLookup(id -> mci);
        Path file = dir.resolve("people.json");
        // A separate future for the export keeps done free for the import; an export error fails
        // it, so get rethrows that error inside an ExecutionException.
        CompletableFuture<Object> exported = new CompletableFuture<>();
        factory.exportWithProgress(new ExportSpec(false, null, List.of(new JsonExportOptions(new CollectionNode(mci.getId(), "shop", "people"),
                new ExportTarget(ExportFileLocation.fromPath(file)), ExportFormat.JSON_MONGO_SHELL, false, false))),
                new ServiceFactory(), () -> exported.complete(""), e -> exported.completeExceptionally((Throwable) e));
        exported.get(30, TimeUnit.SECONDS);
        // Validation is off and the mode is ABORT, into the new collection "copy".
        factory.importJson(List.of(new JsonImportUnit(false, new ImportTarget(mci.getId(), "shop", "copy", InsertionMode.ABORT),
                ExportFileLocation.fromPath(file))), () -> done.complete(""), new ServiceFactory());
        // Comparing with the original document checks that age is still Integer 36, score Double
        // 36.0 and n Long 5.
        assertEquals(List.of(ada), contents("copy"));
    }

    @Test
    void importsCsvFileWithColumnTypes() throws Exception {
        // The header line names the fields, followed by two data rows.
        Path file = Files.writeString(dir.resolve("people.csv"), "name,age\nAnn,42\nBob,7\n");
        CsvOptions options = new CsvOptions();
        // One converter per column, in header order: name stays a string and age becomes a 32-bit
        // int, so "42" is stored as Integer 42.
        options.columnTypes = new CollationConverter[] {CollationConverter.STRING, CollationConverter.INT32};
        CsvImportUnit unit = new CsvImportUnit(new ImportTarget(mci.getId(), "shop", "people", InsertionMode.ABORT),
                ExportFileLocation.fromPath(file), options);
        factory.importCsv(unit, () -> done.complete(""), new ServiceFactory());
        List<Document> people = contents("people");
        // The generated _id values differ from run to run, so they are removed before the rows are
        // compared.
        people.forEach(d -> d.remove("_id"));
        assertEquals(List.of(new Document("name", "Ann").append("age", 42), new Document("name", "Bob").append("age", 7)), people);
    }

    @Test
    void importsCollectionDroppingTheTarget() throws Exception {
        MongoCollection<Document> orders = conn.getDatabase("shop").getCollection("orders");
        orders.insertMany(List.of(new Document("_id", 1).append("qty", 5), new Document("_id", 2).append("qty", 2)));
        // The target already holds a document with _id 9; dropping the collection first means the
        // result equals the source documents exactly.
        conn.getDatabase("shop").getCollection("copy").insertOne(new Document("_id", 9));
        CollectionImportUnit unit = new CollectionImportUnit(
                new ImportTarget(mci.getId(), "shop", "copy", InsertionMode.DROP_EXISTING_COLLECTION),
                CollectionReference.create(mci.getId(), "shop", "orders"));
        factory.importCollection(unit, () -> done.complete(""), new ServiceFactory());
        assertEquals(orders.find().into(new ArrayList<>()), contents("copy"));
    }

    /** The parse error of a broken JSON file reaches the Import JSON operation, with and without validation. */
    @Test
    void brokenJsonFileReportsItsError() throws Exception {
        Path file = Files.writeString(dir.resolve("in.json"), "{\"a\": 1}\n{\"b\": }\n");
        // The same broken file is imported twice, once with validation and once without, and both
        // runs must report the parse error.
        for (boolean validate : new boolean[] {true, false}) {
            CompletableFuture<Object> finished = new CompletableFuture<>();
            // A new controller on each pass, so getTasks holds only the operations of that pass.
            OpController ops = new OpController(op -> { });
            new ConnectionTaskFactory(ops, id -> mci, () -> null).importJson(List.of(new JsonImportUnit(validate, new ImportTarget(mci.getId(), "shop", "in", InsertionMode.ABORT),
                    ExportFileLocation.fromPath(file))), () -> finished.complete(""), new ServiceFactory());
            finished.get(30, TimeUnit.SECONDS);
            // get throws NoSuchElementException when no operation is titled "Import JSON".
            BackgroundOp top = ops.getTasks().stream().filter(op -> op.getTitle().equals("Import JSON")).findFirst().get();
            // If the check fails, the message shows the validation flag and every normal-level
            // message.
            assertTrue(top.joinMessages(MessageLevel.ERROR).contains("Key without a value detected"), validate + ": " + top.joinMessages(MessageLevel.NORMAL));
        }
    }

    @Test
    void brokenJsonFileIsNotImportedWhenValidated() throws Exception {
        // The first document is valid, so an empty collection shows that validation stops the
        // import before anything is written, not just at the broken document.
        Path file = Files.writeString(dir.resolve("in.json"), "{\"a\": 1}\n{\"b\": }\n");
        JsonImportUnit unit = new JsonImportUnit(true, new ImportTarget(mci.getId(), "shop", "in", InsertionMode.ABORT),
                ExportFileLocation.fromPath(file));
        factory.importJson(List.of(unit), () -> done.complete(""), new ServiceFactory());
        assertEquals(List.of(), contents("in"));
    }
}
