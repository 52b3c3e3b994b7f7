/*
 * End-to-end export runs through ConnectionTaskFactory.exportWithProgress against an in-memory
 * MongoDB that is registered as a JUnit extension. Before each test, the default connection lookup
 * is pointed at that server alone, and shop.orders receives two documents; one item holds a comma.
 * The start helper turns the factory's success and error callbacks into a CompletableFuture, and
 * export blocks on that future and requires the value "done". File outputs land in a per-test
 * temporary directory and are read back as text, while the failure tests use random ids that the
 * lookup cannot resolve.
 */
package t3.utils.jsonio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.MongoConnectionInfo;
import app.utils.document.RootDocument;
import t3.utils.bson2.BsonConverter;
import t3.utils.codec.query.CollectionView;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportSpec;
import t3.utils.export.InsertionMode;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formats.CollectionUnit;
import t3.utils.export.formats.CsvUnit;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.JsonExportOptions;
import t3.utils.export.formats.SqlExportOptions;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.nodes.DatabaseExportSource;
import t3.utils.export.nodes.ServerNode;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.target.ExportTarget;
import t3.utils.progress.OpController;
import t3.utils.source.MigrationTask;
import t3.utils.source.TaskHandle;
import t3.veltavio.tosql.SqlType;
import testsupport.InMemoryMongo;

/** Export runs (Export dialog → ConnectionTaskFactory.exportWithProgress) against the in-memory server. */
class ExportJobsTest {

    /**
     * JUnit supplies a fresh directory for each test, so every output file name starts out unused.
     */
    @TempDir
    Path dir;
    @RegisterExtension
    final InMemoryMongo mongo = new InMemoryMongo();
    /**
     * This initializer runs after mongo's because field initializers run in textual order, so
     * mongo.info is already set when it is read.
     */
    final MongoConnectionInfo mci = mongo.info;
    MongoConnection conn;
    CollectionNode orders;

    @BeforeEach
    void start() throws Exception {
        // Only this server's id resolves; every other id yields null, which the two
        // removed-connection tests depend on.
        ConnectionInfoLookups.setDefaultLookup(id -> mci.getId().equals(id) ? mci : null);
        conn = mongo.connect();
        // The comma in "ink, blue" forces CSV quoting and must stay inside a single SQL string
        // literal.
        conn.getDatabase("shop").getCollection("orders").insertMany(List.of(
                new Document("_id", 1).append("item", "pen").append("qty", 5),
                new Document("_id", 2).append("item", "ink, blue").append("qty", 2)));
        orders = new CollectionNode(mci.getId(), "shop", "orders");
    }

    @AfterEach
    void stop() {
        conn.close();
    }

    /**
     * The future completes with "done" on success, or exceptionally with the reported error, so
     * callers can block on the outcome.
     */
    private CompletableFuture<Object> start(ExportUnit unit) {
        CompletableFuture<Object> done = new CompletableFuture<>();
        ConnectionTaskFactory factory = new ConnectionTaskFactory(new OpController(op -> { }), ConnectionInfoLookups.getDefaultLookup(), () -> null);
        // The error argument is cast to Throwable so the future can carry it as the cause of the
        // ExecutionException that get throws.
        factory.exportWithProgress(new ExportSpec(false, null, List.of(unit)), new ServiceFactory(),
                () -> done.complete("done"), e -> done.completeExceptionally((Throwable) e));
        return done;
    }

    private void export(ExportUnit unit) throws Exception {
        // The 30-second bound turns a hung export into a TimeoutException instead of a stalled
        // build.
        assertEquals("done", start(unit).get(30, TimeUnit.SECONDS));
    }

    private ExportTarget file(String name) {
        return new ExportTarget(ExportFileLocation.fromPath(dir.resolve(name)));
    }

    @Test
    void exportsCollectionToJsonFile() throws Exception {
        // The expected text is an array with one document per line, fields in insertion order, and
        // a closing bracket followed by a newline.
        export(new JsonExportOptions(orders, file("orders.json"), ExportFormat.JSON_MONGOEXPORT, true, false));
        assertEquals("[\n{ \"_id\": 1, \"item\": \"pen\", \"qty\": 5 },\n{ \"_id\": 2, \"item\": \"ink, blue\", \"qty\": 2 }\n]\n",
                Files.readString(dir.resolve("orders.json")));
    }

    @Test
    void exportsCollectionToCsvFile() throws Exception {
        CsvOptions options = new CsvOptions();
        options.fields = List.of("item", "qty");
        // Unix line endings make every row end in a bare newline, so the expected string can be
        // compared exactly.
        options.unixLineEndings = true;
        export(new CsvUnit(orders, file("orders.csv"), options));
        // Traced: the header is "item,qty", then "pen,5", then the second item quoted because it
        // contains a comma.
        assertEquals("item,qty\npen,5\n\"ink, blue\",2\n", Files.readString(dir.resolve("orders.csv")));
    }

    @Test
    void exportsCollectionToSqlFile() throws Exception {
        // The fully qualified name avoids a clash with the imported SqlExportOptions from the
        // formats package.
        t3.utils.export.formatoptions.SqlExportOptions options = new t3.utils.export.formatoptions.SqlExportOptions();
        options.tableName = "orders";
        // The sample document only supplies field structure; its "x" never appears, because the
        // asserted rows carry the collection's values.
        RootDocument fields = BsonConverter.toRootField(new Document("_id", 1).append("item", "x"));
        options.setSelectedFields(List.of(fields.getField("_id"), fields.getField("item")));
        // Mappings are keyed by field name; _id becomes column id with INT32, which the assertion
        // below expects rendered as "`id` INT NOT NULL".
        options.putColumnMapping("_id", new SqlColumnMapping("id", SqlType.INT32));
        options.putColumnMapping("item", new SqlColumnMapping("item", SqlType.TEXT));
        export(new SqlExportOptions(orders, file("orders.sql"), options));
        String sql = Files.readString(dir.resolve("orders.sql"));
        assertTrue(sql.contains("`id` INT NOT NULL"), sql);
        // Containment checks cover the column definition and both rows without fixing the rest of
        // the script's text.
        assertTrue(sql.contains("(1, 'pen')") && sql.contains("(2, 'ink, blue')"), sql);
    }

    @Test
    void exportsNestedFieldsToCsvAndSql() throws Exception {
        Document ada = new Document("_id", 1).append("tags", List.of("math", "poet"))
                .append("address", new Document("zip", "SW1"));
        conn.getDatabase("shop").getCollection("customers").insertOne(ada);
        CollectionNode customers = new CollectionNode(mci.getId(), "shop", "customers");
        CsvOptions csv = new CsvOptions();
        // Dotted paths select a subdocument field and the first element of the tags array.
        csv.fields = List.of("address.zip", "tags.0");
        csv.unixLineEndings = true;
        export(new CsvUnit(customers, file("customers.csv"), csv));
        // The header repeats the paths exactly as given, and the single row reads SW1 then math.
        assertEquals("address.zip,tags.0\nSW1,math\n", Files.readString(dir.resolve("customers.csv")));

        t3.utils.export.formatoptions.SqlExportOptions sql = new t3.utils.export.formatoptions.SqlExportOptions();
        sql.tableName = "customers";
        RootDocument fields = BsonConverter.toRootField(ada);
        // findField resolves dotted paths, whereas the earlier test used getField for top-level
        // names.
        sql.setSelectedFields(List.of(fields.findField("address.zip"), fields.findField("tags.0")));
        // These mappings are keyed by the last path segment, "zip" and "0", not by the full dotted
        // path.
        sql.putColumnMapping("zip", new SqlColumnMapping("zip", SqlType.TEXT));
        sql.putColumnMapping("0", new SqlColumnMapping("tag", SqlType.TEXT));
        export(new SqlExportOptions(customers, file("customers.sql"), sql));
        String written = Files.readString(dir.resolve("customers.sql"));
        // Values appear in the order the fields were selected: zip first, then the tag.
        assertTrue(written.contains("('SW1', 'math')"), written);
    }

    @Test
    void exportsDatabaseWithAnEmptyCollection() throws Exception {
        // The collection is created with no documents, so the database export still has to produce
        // a file for it.
        conn.getDatabase("shop").createCollection("empty");
        // With a directory as the target, each collection gets its own file under a subdirectory
        // named after the database.
        export(new JsonExportOptions(new DatabaseExportSource(mci.getId(), "shop"),
                new ExportTarget(ExportFileLocation.fromPath(dir)), ExportFormat.JSON_MONGOEXPORT, false, false));
        // An empty collection yields an existing, empty file rather than no file.
        assertEquals("", Files.readString(dir.resolve("shop/empty.json")));
        assertTrue(Files.readString(dir.resolve("shop/orders.json")).contains("\"ink, blue\""));
    }

    @Test
    void exportsCollectionToAnotherCollection() throws Exception {
        // A document with the same _id 1 already exists, so the insertion mode decides what
        // survives.
        conn.getDatabase("backup").getCollection("orders").insertOne(new Document("_id", 1).append("item", "old"));
        // The read-back equals the two source documents exactly, so the old document is replaced,
        // not kept or merged.
        export(new CollectionUnit(orders, new ExportTarget(new CollectionRef(mci.getId(), "backup", "orders")),
                InsertionMode.OVERWRITE_EXISTING));
        List<Document> copied = conn.getDatabase("backup").getCollection("orders").find().into(new ArrayList<>());
        assertEquals(List.of(new Document("_id", 1).append("item", "pen").append("qty", 5),
                new Document("_id", 2).append("item", "ink, blue").append("qty", 2)), copied);
    }

    @Test
    void exportFromARemovedConnectionFails() {
        // The random id is unknown to the lookup set in start.
        CompletableFuture<Object> done = start(new JsonExportOptions(new CollectionNode(UUID.randomUUID(), "shop", "orders"),
                file("out.json"), ExportFormat.JSON_MONGOEXPORT, false, false));
        ExecutionException e = assertThrows(ExecutionException.class, () -> done.get(30, TimeUnit.SECONDS));
        // The cause is the Throwable passed to the error callback.
        assertTrue(e.getCause().getMessage().contains("connection no longer exists"), e.getCause().getMessage());
        // No output file is created when the connection cannot be resolved.
        assertTrue(Files.notExists(dir.resolve("out.json")));
    }

    @Test
    void exportOfARemovedServerFails() {
        // A server node with an unknown id fails with the same message, even with a directory
        // target.
        CompletableFuture<Object> done = start(new JsonExportOptions(new ServerNode(UUID.randomUUID()),
                new ExportTarget(ExportFileLocation.fromPath(dir)), ExportFormat.JSON_MONGOEXPORT, false, false));
        ExecutionException e = assertThrows(ExecutionException.class, () -> done.get(30, TimeUnit.SECONDS));
        assertTrue(e.getCause().getMessage().contains("connection no longer exists"), e.getCause().getMessage());
    }

    /** The units of one export share a handle per connection: building a server unit's entries leaves a connection in use open. */
    @Test
    void serverUnitLeavesTheSharedConnectionOpen() throws Exception {
        // The handle is opened directly so the task and the server node share it.
        ConnectionHandle handle = ConnectionHandles.open(mci);
        MigrationTask other = new MigrationTask(handle, CollectionView.of("shop", "orders"), false);
        other.open(message -> { });
        // Entries are built on the same handle while the task is still open.
        new ServerNode(mci.getId()).buildExportEntries(handle, false, "_");
        TaskHandle reader = other.createReader();
        // The reader still finding a document shows the shared handle was not closed by
        // buildExportEntries.
        assertTrue(reader.hasNext());
        other.close();
    }
}
