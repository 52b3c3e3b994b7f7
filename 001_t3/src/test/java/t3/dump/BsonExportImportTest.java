/*
 * Dumps one collection of an in-memory server to a folder, then restores the resulting BSON file
 * into a second collection of the same database. The dump runs through DumpTask with arguments set
 * on a DumpContext; the restore runs through a RestoreCommand driven by OutputLineProcessor. Both
 * build their background operations from one OpController, and the restore reads the file the dump
 * wrote, so the two steps must run in this order.
 */
package t3.dump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

import t3.tools.MongoSettings;
import t3.tools.RestoreCommand;
import t3.tools.RestoreTool;
import t3.utils.CommandArgument;
import t3.utils.executable.ExecutableFactory;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.jsonio.OutputLineProcessor;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import testsupport.InMemoryMongo;

/**
 * BSON export and import: the program's dump and restore jobs run the tools set in the settings,
 * here the replacement mongodump and mongorestore of stubs/mongo-tools.
 */
class BsonExportImportTest {

    @TempDir
    Path dumpFolder;

    @Test
    void aCollectionDumpedToAFolderIsRestoredIntoANewCollection() throws Exception {
        // The path is resolved against the working directory, so the test expects to run from a
        // module folder that sits beside the stubs folder.
        Path tools = Paths.get("../stubs/mongo-tools/bin").toAbsolutePath().normalize();
        // MongoSettings is given as a lambda that maps each tool name to a user-specified
        // executable of that name in the tools folder.
        MongoSettings settings = name -> ExecutableFactory.userSpecified(name, tools.resolve(name).toString());
        try (InMemoryMongo mongo = new InMemoryMongo();
                MongoClient client = new MongoClient(mongo.info.getServerAddress())) {
            MongoDatabase shop = client.getDatabase("shop");
            shop.getCollection("customers").insertMany(List.of(new Document("name", "Ada").append("age", 36),
                    new Document("name", "Alan").append("age", 41)));
            // The listener ignores every operation event; the controller is needed only to build
            // the export and import operations.
            OpController controller = new OpController(op -> { });

            DumpContext dump = DumpTool.create(mongo.info, settings).createContext(mongo.info);
            dump.setArguments(new FormatArguments(List.of(new CommandArgument("--db", "shop"),
                    new CommandArgument("--collection", "customers"), new CommandArgument("--out", dumpFolder.toString()))));
            new DumpTask(dump, new HashMap<>(), controller.newBuilder().title("export").build()).run();
            // The dump writes one folder per database with a .bson file per collection, so a
            // non-empty file here shows the export produced data.
            Path bson = dumpFolder.resolve("shop/customers.bson");
            assertTrue(Files.size(bson) > 0);

            RestoreCommand restore = RestoreTool.create(mongo.info, settings).createCommand(mongo.info);
            // The target collection differs from the source, so finding two documents there shows
            // the restore wrote them rather than reading back the originals.
            restore.setArguments(List.of(new CommandArgument("--db", "shop"), new CommandArgument("--collection", "restored")));
            restore.setInputPath(bson.toString());
            BackgroundOp importOp = controller.newBuilder().title("import").build();
            new OutputLineProcessor(restore, importOp, new HashMap<>()).run();

            // Sorting by age makes index 0 the document with age 36, whatever order the restore
            // inserted them in.
            List<Document> restored = shop.getCollection("restored").find().sort(new Document("age", 1)).into(new ArrayList<>());
            assertEquals(2, restored.size());
            assertEquals(Integer.valueOf(36), restored.get(0).get("age"));
        }
    }
}
