/*
 * Sets up and launches a dump of a whole server, one database or one collection. It lays out a
 * progress tree under the given root, with a node per database, a child per collection and
 * optional users-and-roles or oplog nodes. The leaf nodes are collected in a map keyed by
 * DumpTask's key methods. That map goes to a DumpTask run through the ConnectionTaskFactory, along
 * with the root and a DumpContext built from the settings and format arguments. Discovery runs on
 * its own thread, and a failure there or later in the DumpTask deletes the temporary query file.
 */
package t3.utils.export.sink;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.dump.DumpContext;
import t3.dump.DumpTool;
import t3.dump.MongodumpFlag;
import t3.utils.NamedThread;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandles;
import t3.utils.export.formatoptions.FormatArguments;
import t3.utils.jsonio.ConnectionTaskFactory;
import t3.dump.DumpTask;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import t3.utils.progress.TaskOption;
import app.utils.docsview.MessageLevel;

public class DatabaseExporter {
    private final DumpTool settings;
    private final FormatArguments options;
    /**
     * Connection details used both to build the dump context and to open the connection that lists
     * databases and collections.
     */
    private final MongoConnectionInfo connectionPool;

    public DatabaseExporter(DumpTool settings, MongoConnectionInfo connectionPool, FormatArguments options) {
        this.settings = settings;
        this.options = options;
        this.connectionPool = connectionPool;
    }

    /**
     * Adds a collection node under databaseTask. With an archive, the report path is the archive
     * itself; otherwise it is outputPath/collection.bson, plus .gz when GZIP is set, so
     * '/out/shop' and 'orders' give '/out/shop/orders.bson.gz'. A path the OS rejects is logged on
     * the node, which is still returned.
     */
    private BackgroundOp createCollectionTask(OpController opController, BackgroundOp databaseTask, String collectionName, String outputPath) {
        BackgroundOp task = opController.newBuilder()
                .parent(databaseTask)
                .title(collectionName)
                .options(TaskOption.ADD_PROGRESS_AT_END)
                .build();

        try {
            task.setReportPath(Paths.get(options.isArchive() ? outputPath : outputPath + File.separator + collectionName + ".bson" + (options.getOption(MongodumpFlag.GZIP).isPresent() ? ".gz" : "")));
        } catch (InvalidPathException e) {
            Logger.error(e);
            task.logError("", new Exception("Collection or database name contains reserved OS characters."));
        } catch (Exception e) {
            Logger.error(e);
        }

        return task;
    }

    /**
     * Returns the collection tasks keyed by DumpTask.keyFor(database, collection), plus an
     * optional users-and-roles task. All of them are children of one new database node.
     */
    private Map<Object, BackgroundOp> createDatabaseTasks(OpController opController, BackgroundOp root, String database, List<String> collections, boolean addUsersOrRoles, String outputPath) {
        Map<Object, BackgroundOp> tasks = new HashMap<>();

        BackgroundOp databaseTask = opController.newBuilder()
                .parent(root)
                .title(database)
                .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .build();

        // Without an archive each database gets its own subdirectory; with an archive one path is
        // shared by everything.
        String databaseOutputPath = outputPath;
        if (!options.isArchive()) {
            databaseOutputPath = databaseOutputPath + File.separator + database;
        }

        databaseTask.setReportPath(Paths.get(databaseOutputPath));

        for (String collection : collections) {
            tasks.put(DumpTask.keyFor(database, collection), createCollectionTask(opController, databaseTask, collection, databaseOutputPath));
        }

        // Users and roles get a sibling node under the database, keyed separately so DumpTask can
        // report on it; the node starts with an in-progress message.
        if (addUsersOrRoles) {
            String usersKey = DumpTask.usersAndRolesKey(database);
            BackgroundOp usersTask = opController.newBuilder()
                    .parent(databaseTask)
                    .title("User & Roles")
                    .options(TaskOption.ADD_PROGRESS_AT_END)
                    .build();

            usersTask.logMessage("In progress...", BackgroundOp.INDEX_NONE, MessageLevel.NORMAL);
            tasks.put(usersKey, usersTask);
        }

        return tasks;
    }

    /**
     * Full-export layout: a database node for every target except 'local' when the
     * isLocalExcludedFromFullExport setting is on. Users and roles are never added here, and the
     * oplog node, if requested, sits directly under root.
     */
    private Map<Object, BackgroundOp> createAllDatabasesTasks(OpController opController, BackgroundOp root, Map<String, List<String>> targets, boolean addOplog, String outputPath) {
        root.setReportPath(Paths.get(outputPath));
        Map<Object, BackgroundOp> tasks = new HashMap<>();

        for (Map.Entry<String, List<String>> target : targets.entrySet()) {
            String database = target.getKey();
            if ((boolean) settings.getSetting("isLocalExcludedFromFullExport", Boolean.class) && database.equals("local")) {
                continue;
            }

            tasks.putAll(createDatabaseTasks(opController, root, database, target.getValue(), false, outputPath));
        }

        if (addOplog) {
            BackgroundOp oplogTask = opController.newBuilder()
                    .parent(root)
                    .title("Oplog")
                    .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                    .build();

            oplogTask.logMessage("In progress...", BackgroundOp.INDEX_NONE, MessageLevel.NORMAL);
            tasks.put(DumpTask.oplogKey(), oplogTask);
        }

        return tasks;
    }

    /**
     * The LinkedHashMap keeps databases in the order of names; each collection list is fetched
     * from the server with a blocking call.
     */
    private Map<String, List<String>> fetchTargetsByName(MongoConnection conn, List<String> names) {
        Map<String, List<String>> targets = new LinkedHashMap<>();
        for (String name : names) {
            targets.put(name, conn.getCollectionsBlocking(name, true, true));
        }
        return targets;
    }

    /**
     * Returns at once; listing databases and collections and building the task tree run on a new
     * thread. The ARCHIVE or OUT option matching the archive setting must be present, otherwise
     * get() throws and the failure goes to errorHandler.
     */
    public void run(ConnectionTaskFactory f, OpController opController, BackgroundOp root, Consumer<? super Exception> errorHandler) {
        DumpContext context = settings.createContext(connectionPool);
        context.setArguments(options);

        new NamedThread(() -> {
            try {
                MongoConnection conn = ConnectionHandles.open(connectionPool).connect();
                Map<String, List<String>> targets = new LinkedHashMap<>();
                Map<Object, BackgroundOp> tasks = new HashMap<>();
                String outputPath;
                if (options.isArchive()) {
                    outputPath = options.getOption(MongodumpFlag.ARCHIVE).get().getValue();
                } else {
                    outputPath = options.getOption(MongodumpFlag.OUT).get().getValue();
                }
                // A full export takes every database name on the server.
                if (options.isFullExport()) {
                    targets.putAll(fetchTargetsByName(conn, conn.getDatabaseNames()));
                    tasks.putAll(createAllDatabasesTasks(opController, root, targets, context.isEnabled(MongodumpFlag.OPLOG), outputPath));

                    submitTasks(f, context, tasks, root);

                } else if (options.isSingleDatabase()) {
                    targets.putAll(fetchTargetsByName(conn, Collections.singletonList(options.getDatabaseName())));

                    String database = options.getDatabaseName();
                    tasks.putAll(createDatabaseTasks(opController, root, database, targets.get(database), context.isEnabled(MongodumpFlag.DUMP_DB_USERS_AND_ROLES), outputPath));

                    submitTasks(f, context, tasks, root);

                } else {
                    // Single collection: the database node is built inline, and the collection
                    // name is taken from the options without asking the server which collections
                    // exist.
                    targets.put(options.getDatabaseName(), Collections.singletonList(options.getCollectionName()));

                    root.setReportPath(Paths.get(outputPath));
                    String database = options.getDatabaseName();
                    String collection = options.getCollectionName();

                    BackgroundOp databaseTask = opController.newBuilder()
                            .parent(root)
                            .title(database)
                            .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                            .build();
                    String databaseOutputPath = outputPath;
                    if (!options.isArchive()) {
                        databaseOutputPath = databaseOutputPath + File.separator + database;
                    }
                    databaseTask.setReportPath(Paths.get(databaseOutputPath));
                    tasks.put(DumpTask.keyFor(database, collection), createCollectionTask(opController, databaseTask, collection, databaseOutputPath));
                    submitTasks(f, context, tasks, root);

                }
            } catch (Exception ex) {
                // failures before the export task runs are cleaned up and reported here
                deleteQueryFile();
                errorHandler.accept(ex);
            }
        }, "BsonWriter::getBackgroundOperations").start();
    }

    /**
     * The error handler makes a failing DumpTask also delete the query file, matching the cleanup
     * in run for failures before submission.
     */
    private void submitTasks(ConnectionTaskFactory f, DumpContext context, Map<Object, BackgroundOp> tasks, BackgroundOp root) {
        DumpTask exportTask = new DumpTask(context, tasks, root);
        exportTask.setErrorHandler(this::deleteQueryFile);
        f.runJob(exportTask, root);
    }

    /**
     * Deletes the temporary query file named by the QUERY_FILE option, if it is set; a failed
     * delete is only logged as a warning.
     */
    private void deleteQueryFile() {
        if (options.getOption(MongodumpFlag.QUERY_FILE).isPresent()) {
            String name=options.getOption(MongodumpFlag.QUERY_FILE).get().getValue();
            try {
                Files.delete(Paths.get(name));
                Logger.debug("Deleted temporary {0}: {1}", MongodumpFlag.QUERY_FILE.getFlag(), name);
            } catch (IOException ex) {
                Logger.warn(ex, "Failed to delete temporary {0}: {1}", MongodumpFlag.QUERY_FILE.getFlag(), name);
            }
        }
    }

}
