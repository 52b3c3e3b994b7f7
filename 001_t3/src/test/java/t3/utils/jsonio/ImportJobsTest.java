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

import app.utils.connman.Connection2;
import app.utils.connman.MongoConnectionInfo;
import app.utils.docsview.MessageLevel;
import t3.utils.export.CollationConverter;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CollectionReference;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.ImportTarget;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import testsupport.InMemoryMongo;

/** Import runs (Import tabs → ConnectionTaskFactory.importJson/importCsv/importCollection) against the in-memory server. */
class ImportJobsTest {

    @TempDir
    Path dir;
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    final MongoConnectionInfo mci = mongo.info;
    Connection2 conn;
    OpController controller = new OpController(op -> { });
    ConnectionTaskFactory factory;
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

    private List<Document> contents(String collection) throws Exception {
        done.get(30, TimeUnit.SECONDS);
        return conn.getDatabase("shop").getCollection(collection).find().into(new ArrayList<>());
    }

    /** Plain JSON numbers are shell doubles: _id 1 clashes with the stored 1 and is skipped. */
    @Test
    void importsValidatedJsonFileSkippingExistingIds() throws Exception {
        conn.getDatabase("shop").getCollection("people").insertOne(new Document("_id", 1).append("name", "Old"));
        Path file = Files.writeString(dir.resolve("people.json"),
                "{\"_id\": 1, \"name\": \"Ann\"}\n{\"_id\": 2, \"name\": \"Bob\", \"tags\": [\"a\"]}\n");
        JsonImportUnit unit = new JsonImportUnit(true, new ImportTarget(mci.getId(), "shop", "people", InsertionMode.SKIP),
                ExportFileLocation.fromPath(file));
        factory.importJson(List.of(unit), () -> done.complete(""), new ServiceFactory());
        assertEquals(List.of(new Document("_id", 1).append("name", "Old"),
                new Document("_id", 2.0).append("name", "Bob").append("tags", List.of("a"))), contents("people"));
    }

    @Test
    void importsCsvFileWithColumnTypes() throws Exception {
        Path file = Files.writeString(dir.resolve("people.csv"), "name,age\nAnn,42\nBob,7\n");
        CsvOptions options = new CsvOptions();
        options.columnTypes = new CollationConverter[] {CollationConverter.STRING, CollationConverter.INT32};
        CsvImportUnit unit = new CsvImportUnit(new ImportTarget(mci.getId(), "shop", "people", InsertionMode.ABORT),
                ExportFileLocation.fromPath(file), options);
        factory.importCsv(unit, () -> done.complete(""), new ServiceFactory());
        List<Document> people = contents("people");
        people.forEach(d -> d.remove("_id"));
        assertEquals(List.of(new Document("name", "Ann").append("age", 42), new Document("name", "Bob").append("age", 7)), people);
    }

    @Test
    void importsCollectionDroppingTheTarget() throws Exception {
        MongoCollection<Document> orders = conn.getDatabase("shop").getCollection("orders");
        orders.insertMany(List.of(new Document("_id", 1).append("qty", 5), new Document("_id", 2).append("qty", 2)));
        conn.getDatabase("shop").getCollection("copy").insertOne(new Document("_id", 9));
        CollectionImportUnit unit = new CollectionImportUnit(
                new ImportTarget(mci.getId(), "shop", "copy", InsertionMode.DROP_EXISTING_COLLECTION),
                CollectionReference.create(mci.getId(), "shop", "orders"));
        factory.importCollection(unit, () -> done.complete(""), new ServiceFactory());
        assertEquals(orders.find().into(new ArrayList<>()), contents("copy"));
    }

    @Test
    void brokenJsonFileIsNotImportedWhenValidated() throws Exception {
        Path file = Files.writeString(dir.resolve("in.json"), "{\"a\": 1}\n{\"b\": }\n");
        JsonImportUnit unit = new JsonImportUnit(true, new ImportTarget(mci.getId(), "shop", "in", InsertionMode.ABORT),
                ExportFileLocation.fromPath(file));
        factory.importJson(List.of(unit), () -> done.complete(""), new ServiceFactory());
        assertEquals(List.of(), contents("in"));
        BackgroundOp importing = controller.getTasks().stream().filter(op -> op.getTitle().startsWith("Importing")).findFirst().get();
        // the cancellation is logged by the job's own thread, after the done callback may have run
        long end = System.currentTimeMillis() + 10_000;
        while (!importing.joinMessages(MessageLevel.ERROR).endsWith(" Cancelled") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(importing.joinMessages(MessageLevel.ERROR).endsWith(" Cancelled"), importing.joinMessages(MessageLevel.ERROR));
    }
}
