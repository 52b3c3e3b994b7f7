/*
 * Runs a mongodump export and a mongorestore import through ConnectionTaskFactory, with a shell
 * script as the tool executable. The tests then check the arguments the script received and which
 * operations got its output. tool writes that script into the temp folder and returns services
 * whose settings resolve every tool to it. The script saves its arguments to the file "args" and
 * prints each given line behind a timestamp and a tab. Each job's finish callback completes done,
 * which the test waits on for up to 30 seconds.
 */
package t3.utils.jsonio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.task.BSONFolderImportTask;
import app.utils.connman.ConnectionInfoLookups;
import app.utils.connman.ConnectionProvider;
import app.utils.connman.MongoConnectionInfo;
import app.utils.docsview.MessageLevel;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dump.MongodumpFlag;
import t3.tools.MongoSettings;
import t3.utils.CommandArgument;
import t3.utils.background.OpStatus;
import t3.utils.connman.model.DBServerDescription;
import t3.utils.executable.ExecutableFactory;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportSpec;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.export.formats.MongodumpUnit;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.nodes.CollectionNode;
import t3.utils.export.target.ExportTarget;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;

/** Export to a mongodump folder and import of a dumped collection: the tool command built, its output read onto the operations. */
class ToolJobsTest {

    @TempDir
    Path dir;
    /**
     * Default connection info; each test sets the standalone server address its command should
     * carry.
     */
    MongoConnectionInfo mci = MongoConnectionInfo.createDefault();
    OpController controller = new OpController(op -> { });
    /**
     * Every id resolves to mci, so the address set later in a test is the one the command
     * receives.
     */
    ConnectionTaskFactory factory = new ConnectionTaskFactory(controller, id -> mci, () -> null);
    CompletableFuture<Object> done = new CompletableFuture<>();

    /** Services whose tool is a stand-in script: it records its arguments and prints the given tool output. */
    private ServiceProvider tool(String name, String... lines) throws Exception {
        // With --help as the first argument the script exits 0 without touching args; any other
        // call overwrites args with all its arguments on one line.
        StringBuilder script = new StringBuilder("#!/bin/sh\n[ \"$1\" = --help ] && exit 0\necho \"$@\" > " + dir.resolve("args") + "\n");
        for (String line : lines) {
            // Each given line is printed in the timestamp-and-tab form that the output processors
            // split.
            script.append("printf '2024-01-02T10:00:00.000+0100\\t").append(line).append("\\n'\n");
        }
        Path path = Files.writeString(dir.resolve(name), script);
        path.toFile().setExecutable(true);
        // Every tool name resolves to the same script path.
        MongoSettings settings = tool -> ExecutableFactory.userSpecified(tool, path.toString());
        return new ServiceProvider() {
            public ConnectionProvider connectionProvider() { return null; }
            public TargetFactory targetFactory() { return new ContainerHandlerFactory(); }
            public MongoSettings settings() { return settings; }
        };
    }

    @Test
    void exportsACollectionWithMongodump() throws Exception {
        ServiceProvider services = tool("mongodump", "writing shop.orders to dump/shop/orders.bson", "done dumping shop.orders (2 documents)");
        MongoServer server = new MongoServer(new MemoryBackend()); // the dump opens the connection first
        // The port is whichever one bind picked, so it goes into the connection info here.
        mci.setStandaloneServer(new DBServerDescription("127.0.0.1", server.bind().getPort()));
        ConnectionInfoLookups.setDefaultLookup(id -> mci);
        Path out = dir.resolve("dump");
        MongodumpUnit unit = new MongodumpUnit(new CollectionNode(mci.getId(), "shop", "orders"),
                new ExportTarget(ExportFileLocation.fromPath(out)), ExportFormat.BSON_FOLDER, new HashMap<>());
        // The flag should show up as --gzip in the command and change the reported file to
        // .bson.gz.
        unit.addOption(MongodumpFlag.GZIP);
        BackgroundOp export = factory.exportWithProgress(new ExportSpec(false, null, List.of(unit)), services,
                () -> done.complete("done"), e -> done.completeExceptionally((Throwable) e));
        done.get(30, TimeUnit.SECONDS);
        server.shutdownNow();

        // The expected argument order: host, database, collection, out folder, then the added
        // flag.
        assertEquals("--host " + mci.getServerAddress() + " --db=shop --collection=orders --out=" + out + " --gzip",
                Files.readString(dir.resolve("args")).trim());
        // Three levels below the export operation, taking the first child at each level, is the
        // operation of the collection.
        BackgroundOp orders = export.getChildTasks().get(0).getChildTasks().get(0).getChildTasks().get(0);
        assertEquals(OpStatus.DONE, orders.getState());
        // The report path is derived as out/shop/orders.bson.gz from the out folder, the database,
        // the collection and the gzip flag.
        assertEquals(out.resolve("shop").resolve("orders.bson.gz"), orders.getReportPath());
    }

    @Test
    void restoresADumpedCollectionUnderANewName() throws Exception {
        ServiceProvider services = tool("mongorestore", "restoring shop.people from dump/shop/users.bson",
                "finished restoring shop.people (3 documents, 0 failures)");
        // Nothing is bound to this address in this test; it only appears in the --host argument
        // checked below.
        mci.setStandaloneServer(new DBServerDescription("127.0.0.1", 27999));
        Path users = dir.resolve("dump/shop/users.bson");
        // A CommandArgument with a value is written as name=value and one without a value as the
        // name alone, giving --drop --db=shop --collection=people.
        FormatArguments options = new FormatArguments(new ArrayList<>(List.of(new CommandArgument("--drop"),
                new CommandArgument("--db", "shop"), new CommandArgument("--collection", "people"))));
        BSONFolderImportTask task = new BSONFolderImportTask("restore", mci.getId());
        // One unit: the dumped users.bson file, restored from shop.users into shop.people.
        task.setImportUnits(List.of(new BsonImportUnit(users, options,
                List.of(new SourceTargetDescriptor("shop", "users", "shop", "people")))));
        factory.importBson(task, () -> done.complete(""), services);
        done.get(30, TimeUnit.SECONDS);

        // The dump file path comes last, after the host and the options.
        assertEquals("--host 127.0.0.1:27999 --drop --db=shop --collection=people " + users, Files.readString(dir.resolve("args")).trim());
        // The operation is found by the target name "people", not the source name "users".
        BackgroundOp people = controller.getTasks().stream().filter(op -> op.getTitle().equals("people")).findFirst().get();
        assertTrue(people.joinMessages(MessageLevel.NORMAL).contains("finished restoring shop.people (3 documents"),
                people.joinMessages(MessageLevel.NORMAL));
    }
}
