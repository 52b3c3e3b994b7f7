/*
 * Turns export and import requests into background transfer jobs, each shown as a node in a tree
 * of BackgroundOp progress entries built through the OpController. Exports, CSV, JSON,
 * BSON-restore and collection-to-collection imports each resolve connections by UUID and open
 * handles. Each builds a parent op plus child ops, wraps the work in a TransferRunner or other
 * CancelableTask and hands it to submitTask. submitTask runs the task on a shared executor and
 * registers it with BackgroundTasks and TaskTracker under a fresh DocumentChange. A DocumentChange
 * is the key later used to finish or look up the job, and it is usually set as the owner of the op
 * that shows its progress.
 */
package t3.utils.jsonio;

import app.task.ConnectionBoundTask;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mongodb.client.MongoDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.tools.RestoreTool;
import t3.tools.RestoreCommand;
import t3.utils.ExceptionFormatter;
import t3.utils.TextUtils;
import t3.utils.CollectionUtils;
import t3.utils.NamedThread;
import t3.utils.DefaultingMap;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import t3.utils.progress.TaskOption;
import app.utils.connman.ConnectionLookup;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnection;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import app.utils.docsview.CancelableTask;
import app.utils.docsview.DocumentChange;
import app.utils.docsview.LogSink;
import app.utils.docsview.TaskTracker;
import app.utils.docsview.ParallelCopyTask;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportSpec;
import t3.utils.export.DataSource;
import t3.utils.export.ExportFileLocation;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.export.formats.MongodumpUnit;
import t3.utils.export.formats.CollectionUnit;
import t3.utils.export.formats.ExportUnit;
import t3.utils.export.formats.FormattedUnit;
import t3.utils.export.nodes.ExportSource;
import t3.utils.export.nodes.ExportSourceBase;
import t3.utils.export.nodes.SerializableExportSource;
import t3.utils.export.target.ExportTarget;
import t3.utils.export.importunit.BsonImportUnit;
import t3.utils.export.importunit.CsvImportUnit;
import t3.utils.export.importunit.CollectionImportUnit;
import t3.utils.export.importunit.CollectionReference;
import t3.utils.export.importunit.JsonImportUnit;
import t3.utils.codec.query.CollectionView;
import t3.utils.mongo.RestoreLocator;
import t3.utils.background.BackgroundTasks;
import t3.utils.background.ResourceCleaner;
import t3.utils.telemetry.ConnectionLogger;
import t3.utils.source.CsvSource;
import t3.utils.source.DatasetTask;
import t3.utils.source.MigrationTask;
import t3.utils.transfer.job.TransferJobFactory;
import t3.utils.transfer.job.TransferListener;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.export.sink.CollectionDocumentExporter;

/**
 * Stateless apart from its three collaborators, so one instance can serve many concurrent
 * requests; per-request state lives in locals and lambdas captured by the background ops and
 * threads.
 */
public class ConnectionTaskFactory {
    /**
     * Resolves connection UUIDs from export sources and import targets into MongoConnectionInfo; a
     * lookup can return null, which importBson handles explicitly.
     */
    private final ConnectionLookup connections;

    /**
     * Raw supplier whose result is cast to an SWT Shell; it is only read in importBson, for
     * connection preparation and restore-tool lookup.
     */
    private final Supplier shellSupplier;
    /**
     * Builds every BackgroundOp shown to the user and closes the JSON file op when validation or
     * import fails.
     */
    private final OpController jobFactory;

    public ConnectionTaskFactory(OpController jobFactory, ConnectionLookup connections, Supplier shellSupplier) {
        this.jobFactory = jobFactory;
        this.connections = connections;
        this.shellSupplier = shellSupplier;
    }

    /**
     * Fire-and-forget variant: both callbacks do nothing and the returned op is dropped.
     */
    public void exportAll(ExportSpec exlist, ServiceProvider ctx) {
        exportWithProgress(exlist, ctx, CollectionUtils.emptyRunnable(), CollectionUtils.emptyConsumer());
    }

    /**
     * Returns the top-level op as soon as all units are dispatched; non-dump units keep running on
     * their own threads, so the op finishing is reported through onDone and onError rather than by
     * this method returning.
     */
    public BackgroundOp exportWithProgress(ExportSpec exlist, ServiceProvider ctx, Runnable onDone, Consumer onError) {
        // Adapts the caller's Runnable to the Function shape the builder's onDone expects; the
        // message passed in is ignored.
        final Function onOperationDone = (Function<String, Void>) message -> {
            onDone.run();
            return null;
        };

        final BackgroundOp bop;
        bop = jobFactory.newBuilder()
                .title("Export")
                .onDone(onOperationDone)
                .onError(onError)
                .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details("Exporting " + exlist.getExportUnits().size() + TextUtils.pluralize(" unit", exlist.getExportUnits().size()))
                .build();

        // Shared by every exportUnit thread of this call so that units reading from the same
        // connection UUID reuse one handle instead of opening one each; access is guarded by
        // synchronizing on the map itself.
        final Map<UUID, ConnectionHandle> connectionMap = new HashMap();
        final List<Document> exportDetails = new ArrayList<>();

        for (ExportUnit exu : exlist.getExportUnits()) {

            // Units that need a source lock are skipped entirely: no child op is built and no
            // metadata is collected, yet they still count in the unit total shown in the details
            // and logged below.
            if (exu.needsSourceLock()) {
                continue;
            }

            // Dump units go through their own job runner, which is passed this factory and the
            // OpController; every other unit type goes through the document-transfer path.
            if (exu instanceof MongodumpUnit) {
                exportBsonUnit(bop, (MongodumpUnit) exu, ctx);
            } else {
                exportUnit(exlist, bop, exu, connectionMap, ctx);
            }

            // Metadata is collected right after dispatch, so it describes the requested units and
            // not their outcome, which is still pending on background threads.
            exportDetails.add(exu.buildMetadata());
        }

        // Telemetry document holding the total unit count and one metadata entry per dispatched
        // unit; for example, three units with one skipped give numberOfExportUnits 3 and two
        // exportDetails entries.
        final Document logDoc =
                new Document()
                        .append("numberOfExportUnits", exlist.getExportUnits().size())
                        .append("exportDetails", exportDetails);

        ConnectionLogger.INSTANCE.logExecutedExport(logDoc);

        return bop;
    }

    /**
     * Runs a dump unit under a child op of the export; its job reports failures through the same
     * error consumer that wraps any exception thrown while creating or starting it.
     */
    private void exportBsonUnit(BackgroundOp parentOp, MongodumpUnit exu, ServiceProvider ctx) {
        final BackgroundOp current;

        current =
                jobFactory.newBuilder()
                        .parent(parentOp)
                        .title(exu.getSource().getSourceString())
                        .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                        .details("Exporting from 1 source")
                        .build();

        // Logs the exception and hands it to reportFailure, which logs it on this unit's op from a
        // pooled task.
        final Consumer error = (Consumer<Exception>) ex -> {
            Logger.warn(ex);
            reportFailure(current, ex.getMessage(), ex);
        };

        // Job creation can throw as well as the run; both land in the same handler, so the unit's
        // op always gets an error entry on failure.
        try {
            exu.createJob(ctx.settings(), ctx.targetFactory()).run(this, jobFactory, current, error);
        } catch (Exception ex) {
            error.accept(ex);
        }
    }

    /**
     * Prepares and starts the transfers of one non-dump unit on a named thread, so resolving
     * connections and enumerating collections does not block the caller.
     */
    private void exportUnit(ExportSpec exlist, BackgroundOp parentOp, ExportUnit exu, Map connectionMap, ServiceProvider ctx) {

        final BackgroundOp currentOp;
        currentOp = jobFactory.newBuilder()
                .parent(parentOp)
                .title(exu.getSource().getSourceString())
                .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details("Preparing export...")
                .build();

        // Step 1 collects the sources and step 2 starts one export per source; a failure in step 1
        // is reported and leaves the source list empty, so step 2 logs a count of zero and starts
        // nothing.
        new NamedThread(
                () -> {
                    //1. Collect entries
                    Iterator arr;
                    List<ImportSource> sources = new ArrayList<>();
                    Exception exception = null;
                    try {
                        ConnectionHandle connection = null;
                        // Only serializable sources carry a connection id; other sources supply
                        // their documents directly and leave the handle null for
                        // collectExportSources.
                        if (exu.getSource() instanceof SerializableExportSource) {
                            final UUID sid = ((SerializableExportSource) exu.getSource()).getConnectionId();
                            final MongoConnectionInfo connectionInfo = this.connections.findConnection(sid);

                            // A connection removed after the export was configured resolves to
                            // null; throwing here routes it to reportFailure with this message.
                            if (connectionInfo == null) {
                                throw new Exception("connection no longer exists");
                            }

                            // Lock on the shared map so two unit threads with the same UUID cannot
                            // both miss the check and open duplicate handles.
                            synchronized (connectionMap) {
                                if (connectionMap.containsKey(sid)) {
                                    connection = (ConnectionHandle) connectionMap.get(sid);
                                } else {
                                    connection = ConnectionHandles.open(connections.findConnection(sid));
                                    connectionMap.put(sid, connection);
                                }
                            }
                        }

                        // May throw while building entries, for example if the server cannot be
                        // reached; any exception ends the collection step for this unit.
                        final List<ImportSource> entries = collectExportSources(exlist, exu, connection, ctx);
                        sources.addAll(entries);
                    } catch (Exception ex) {
                        Logger.warn(ex);
                        exception = ex;
                    }
                    // Failure is reported on this unit's op but the thread carries on, so the
                    // "Exporting from ..." line is still logged.
                    if (exception != null) {
                        reportFailure(currentOp, exception.getMessage(), exception);
                    }

                    // For example, a unit that resolved to four collections logs "Exporting from 4
                    // sources", as pluralized by formatCount.
                    currentOp.logMessage("Exporting from " + TextUtils.formatCount(sources.size(), "source"), 0, app.utils.docsview.MessageLevel.NORMAL);

                    //2. execute
                    arr = sources.iterator();
                    // Each source gets its own child op titled with the dataset's display string,
                    // so progress and errors show per collection or file.
                    while (arr.hasNext()) {
                        final ImportSource src = (ImportSource) arr.next();
                        final DatasetTask doc = src.getContainer();

                        final BackgroundOp exportInstanceChildOp =
                                jobFactory.newBuilder()
                                        .parent(currentOp)
                                        .title(doc.getDisplayString())
                                        .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                                        .details("Exporting documents")
                                        .build();
                        // Only file targets carry a path; attaching it lets the op report where
                        // the output was written.
                        if (src.hasPath()) {
                            exportInstanceChildOp.setReportPath(src.getPath());
                        }

                        // Each export is submitted to the shared fixed executor and does not block
                        // this loop, so all sources of the unit are queued at once.
                        exportDocuments(new TransferRunner(doc, src.getFormat()), exportInstanceChildOp);
                    }
                }
                , "ImportExportService::exportWithImporterExporter").start();
    }

    /**
     * Imports one CSV source into a target collection as a single top-level op; the
     * ServiceProvider argument is not used here.
     */
    public void importCsv(CsvImportUnit csvInfo, Runnable onDone, ServiceProvider ctx) {
        final Function onOperationDone = (Function<String, Void>) message -> {
            onDone.run();
            return null;
        };
        // Any error is turned into a message and routed to the same done path, so the caller's
        // onDone runs on failure as well as success.
        final Consumer onError = (Consumer<Throwable>) throwable -> onOperationDone.apply(ExceptionFormatter.format("", throwable));

        final DataSource source = csvInfo.getSource();
        final MongoConnectionInfo con = this.connections.findConnection(csvInfo.getTarget().getConnectionUuid());

        final String collectionName = csvInfo.getTarget().getTargetCollection();
        final String databaseName = csvInfo.getTarget().getTargetDatabase();
        final InsertionMode insertionType = csvInfo.getTarget().getInsertionMode();

        final BackgroundOp currentOp;
        currentOp = jobFactory.newBuilder()
                .onDone(onOperationDone)
                .onError(onError)
                .title("Import from CSV:" + source + " → " + databaseName + "." + collectionName + "@" + con.getServerAddress())
                .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                .details("Importing documents")
                .build();

        final CsvSource csv;
        // Opening the CSV source is the only step checked before submission; an IOException here
        // is shown as "File not found" and the method returns before any connection handle is
        // opened.
        try {
            csv = new CsvSource(source, csvInfo.getCsvOptions());
        } catch (IOException ex) {
            Logger.warn(ex);
            reportFailure(currentOp, "File not found", ex);
            return;
        }

        // Documents flow from the CSV reader through the TransferRunner into the collection sink
        // with the chosen insertion mode.
        final ConnectionHandle connection = ConnectionHandles.open(con);
        final CollectionDocumentExporter sink = new CollectionDocumentExporter(connection, databaseName, collectionName, insertionType);
        final TransferRunner importer = new TransferRunner(csv, sink);
        importDocuments(importer, currentOp);
    }

    /**
     * Imports several JSON sources under one "Import JSON" op; every entry is written through the
     * connection of the first entry, whatever target UUID the others carry.
     */
    public void importJson(List<JsonImportUnit> importEntries, Runnable onDone, ServiceProvider ctx) {
        // With no entries nothing is built and onDone is never called.
        if (importEntries.isEmpty()) {
            return;
        }
        // The connection can be null when the UUID no longer resolves; the description then shows
        // "n/a".
        final MongoConnectionInfo connection = this.connections.findConnection(importEntries.get(0).getTarget().getConnectionUuid());

        final ConnectionHandle connectionHandle = ConnectionHandles.open(connection);
        final Function onOperationDone = (Function<String, Void>) message -> {
            onDone.run();
            return null;
        };
        final Consumer onError = (Consumer<Throwable>) throwable -> onOperationDone.apply(ExceptionFormatter.format("", throwable));
        // Wrapped in a one-element array because the builder's details takes that form; for a
        // connection named "local" it reads "Target: local".
        final String[] bgOperationDescription = {String.format("Target: %s", connection == null ? "n/a" : connection.getName())};


        final BackgroundOp bop;

        bop = jobFactory.newBuilder()
                .onDone(onOperationDone)
                .onError(onError)
                .title("Import JSON")
                .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details(bgOperationDescription)
                .build();

        // Telemetry failures are swallowed and logged at debug level so they cannot stop the
        // import.
        try {
            ConnectionLogger.INSTANCE.logExecutedImport(ExportFormat.JSON_MONGO_SHELL.toString(), false);
        } catch (Throwable th) {
            Logger.debug(th, "Error attempting to log executed import.");
        }

        // The list of DocumentChanges returned for each entry is not used here; progress is
        // tracked through the ops built inside.
        for (JsonImportUnit entry : importEntries) {
            prepareJsonImport(connectionHandle, bop, entry);
        }
    }

    /**
     * Builds the ops for one JSON source and starts its work; returns the DocumentChanges of what
     * it submitted, though the import step of a validated file is appended only later, from the
     * validation callback.
     */
    private List<DocumentChange> prepareJsonImport(ConnectionHandle connection, BackgroundOp importParent, JsonImportUnit importInfo) {
        final List<DocumentChange> operations = new ArrayList<>();
        final DataSource source = importInfo.getSource();
        final String collectionName = importInfo.getTarget().getTargetCollection();
        final String databaseName = importInfo.getTarget().getTargetDatabase();
        final InsertionMode insertionType = importInfo.getTarget().getInsertionMode();

        BackgroundOp currentOp;
        // Validation applies only to file sources whose unit asks for it; any other source is
        // imported directly.
        final boolean requireValidation = source instanceof ExportFileLocation && importInfo.isValidateJson();
        if (requireValidation) {
            final String pathString = ((ExportFileLocation) source).getPath().toString();
            // File op with two children, validation then import; its progress counts finished
            // children, so it reaches full progress only when both are done.
            final BackgroundOp fileChildOp =
                    jobFactory.newBuilder()
                            .parent(importParent)
                            .title(pathString + " → " + databaseName + "." + collectionName)
                            .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                            .build();

            final BackgroundOp validateChildOp =
                    jobFactory.newBuilder()
                            .parent(fileChildOp)
                            .title("Validating JSON file -")
                            .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                            .build();
            final BackgroundOp importChildOp =
                    jobFactory.newBuilder()
                            .parent(fileChildOp)
                            .title("Importing documents -")
                            .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                            .build();

            // The import only starts once the file has been validated
            validateChildOp.setDoneCallback((Function<String, Object>) message -> {
                // Runs on validation success: the import job is created and submitted only now, so
                // an invalid file never reaches the database.
                final DocumentChange operation = importDocuments(JobFactory.createJob(source, connection, databaseName, collectionName, insertionType), importChildOp);

                importChildOp.setOwner(operation);
                fileChildOp.setOwner(operation);

                operations.add(operation);
                return null;
            });
            // A failure in either step closes the whole file op, which also ends the sibling
            // step's display.
            validateChildOp.setErrorCallback((Consumer<Throwable>) error -> jobFactory.close(fileChildOp));
            importChildOp.setErrorCallback((Consumer<Throwable>) error -> jobFactory.close(fileChildOp));
            // Validation runs on the path string of the file and becomes the initial owner of both
            // the validation op and the file op.
            final DocumentChange operation = runScript(pathString, validateChildOp);

            validateChildOp.setOwner(operation);
            fileChildOp.setOwner(operation);

            operations.add(operation);
        } else {
            // Direct import path: one op per source, titled with the source and the target
            // database.collection.
            currentOp = jobFactory.newBuilder()
                    .parent(importParent)
                    .title(source + " → " + databaseName + "." + collectionName)
                    .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                    .details("Importing documents")
                    .build();
            final DocumentChange operation = importDocuments(JobFactory.createJob(source, connection, databaseName, collectionName, insertionType), currentOp);

            currentOp.setOwner(operation);

            operations.add(operation);
        }


        // For a validated file the list holds only the validation change at return time; the
        // import change joins it when validation succeeds.
        return operations;
    }

    /**
     * Restores BSON data with an external restore tool; the connection is prepared for restore
     * first, and a missing connection is passed on as null.
     */
    public void importBson(ConnectionBoundTask importEntry, Runnable onDone, ServiceProvider ctx) {
        final UUID uuid = importEntry.getConnectionUUID();
        final Function onOperationDone = (Function<String, Void>) message -> {
            onDone.run();
            return null;
        };

        final MongoConnectionInfo connection = this.connections.findConnection(uuid);

        final MongoConnectionInfo preparedConnection;
        // Preparation uses the UI shell, so this method is expected to run where the shell
        // supplier can provide one.
        if (connection != null) {
            preparedConnection = ConnectionManager.getInstance().prepareConnection(connection, (Shell) shellSupplier.get());
        } else {
            preparedConnection = null;
        }

        // The restore tool is resolved lazily; the Supplier is only called inside
        // restoreBsonArchive, and a null result aborts the import there.
        final Supplier f = new RestoreLocator(ctx.settings()).lazyResolve((Shell) shellSupplier.get(), preparedConnection);

        final Consumer onError = (Consumer<Throwable>) throwable -> onOperationDone.apply(ExceptionFormatter.format("", throwable));
        // Shows the prepared connection's name, or "n/a" when the UUID did not resolve.
        final String[] bgOperationDescription = {String.format("Target: %s", preparedConnection == null ? "n/a" : preparedConnection.getName())};

        BackgroundOp bop;
        bop = jobFactory.newBuilder()
                .onDone(onOperationDone)
                .onError(onError)
                .title(importEntry.getTitle())
                .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details(bgOperationDescription)
                .build();

        try {
            ConnectionLogger.INSTANCE.logExecutedImport(ExportFormat.BSON_ARCHIVE.toString(), false);
        } catch (Throwable th) {
            Logger.debug(th, "Error attempting to log executed import.");
        }

        // The returned change list is ignored; per-unit progress appears under the op built above.
        restoreBsonArchive(preparedConnection, f, bop, importEntry);
    }

    /**
     * Copies one collection into another, possibly across connections, as a single transfer from a
     * source handle to a target handle.
     */
    public void importCollection(CollectionImportUnit importInfo, Runnable onDone, ServiceProvider ctx) {
        final CollectionReference source = importInfo.getSource();
        final String collectionName = importInfo.getTarget().getTargetCollection();
        final String databaseName = importInfo.getTarget().getTargetDatabase();
        final InsertionMode insertionType = importInfo.getTarget().getInsertionMode();
        final MongoConnectionInfo sourceConnection = this.connections.findConnection(importInfo.getSource().getConnectionId());
        final MongoConnectionInfo targetConnection = this.connections.findConnection(importInfo.getTarget().getConnectionUuid());

        // Two handles are opened even when source and target share a connection.
        final ConnectionHandle sourceConnectionHandle = ConnectionHandles.open(sourceConnection);
        final ConnectionHandle targetConnectionHandle = ConnectionHandles.open(targetConnection);

        final String title =
                "Import collection: "
                        + source.getDatabaseName()
                        + "."
                        + source.getCollectionName()
                        + "@" + sourceConnection.getServerAddress()
                        + " → "
                        + databaseName
                        + "."
                        + collectionName
                        + "@" + targetConnection.getServerAddress();

        final Function onOperationDone = (Function<String, Void>) message -> {
            onDone.run();
            return null;
        };
        final Consumer onError = (Consumer<Throwable>) throwable -> onOperationDone.apply(ExceptionFormatter.format("", throwable));

        final BackgroundOp currentOp;
        currentOp = jobFactory.newBuilder()
                .onDone(onOperationDone)
                .onError(onError)
                .title(title)
                .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                .details("Importing documents")
                .build();

        // Reads the source collection through a view built from the database and collection names.
        final MigrationTask doc = new MigrationTask(sourceConnectionHandle, CollectionView.of(null, source.getDatabaseName(), source.getCollectionName()), true);
        final CollectionDocumentExporter targetCollection = new CollectionDocumentExporter(targetConnectionHandle, databaseName, collectionName, insertionType);

        final DocumentChange operation = importDocuments(new TransferRunner(doc, targetCollection), currentOp);

        // Set after submission; importDocuments already set the same owner on the sink before
        // submitting.
        currentOp.setOwner(operation);
    }

    /**
     * Reports an error on the op from a pooled task: the task first finishes the op's current
     * owner, removing its registration, then logs the error on the op.
     */
    private void reportFailure(BackgroundOp op, String message, Throwable cause) {
        final CancelableTask task;
        final DocumentChange operation;

        // Order matters: finishing the owner first ends its tracking before the error entry is
        // added.
        task = CancelableTask.wrap(() -> {
            finish(op.getOwner());
            op.logError(message, cause);
        });
        // A fresh DocumentChange keys this reporting task's own registration, separate from the
        // op's owner.
        operation = new DocumentChange();

        submitTask(task, operation, op);
    }


    /**
     * Turns one export unit into a list of source-and-writer pairs, one per dataset the source
     * yields; returns an empty list for dump or unknown unit types after logging an error.
     */
    private List<ImportSource> collectExportSources(ExportSpec exlist, ExportUnit exu, ConnectionHandle conn, ServiceProvider ctx) throws Exception {

        final List<ImportSource> remainingSources = new ArrayList<>();

        final ExportSource source = exu.getSource();

        final List<Pair<String, DatasetTask>> sourceEntries = new ArrayList<>();
        // A serializable source expands into named entries, such as one per collection, honouring
        // the cursor-timeout and invalid-character settings of the spec.
        if (source instanceof SerializableExportSource) {
            sourceEntries.addAll(((SerializableExportSource) source).buildExportEntries(conn, exlist.isDisableCursorTimeout(), exlist.getInvalidCharReplacement()));
        } else {
            // Any other source yields a single entry with an empty name, which later makes a file
            // target use its path as is.
            sourceEntries.add(new Pair("", ((ExportSourceBase) source).getDocumentSource()));
        }

        // Collection units get one collection job per entry from the connection provider.
        if (exu instanceof CollectionUnit) {
            for (Pair<String, DatasetTask> sEntry : sourceEntries) {
                remainingSources.add(new ImportSource(sEntry.getSecond(), ((CollectionUnit) exu).createJob(ctx.connectionProvider())));
            }
        } else if (exu instanceof FormattedUnit) {
            // For a file-location target each named entry gets its own file inside the target
            // path; unnamed entries write to the target path itself.
            if (exu.getTarget().getContainer() instanceof ExportFileLocation) {

                for (Pair<String, DatasetTask> sEntry : sourceEntries) {
                    final String collectionName = sEntry.getFirst();

                    final Path directoryPath = ((ExportFileLocation) exu.getTarget().getContainer()).getPath();

                    // For example, directory "/out", entry "users" and an extension of ".json"
                    // give "/out/users.json"; an empty name keeps "/out".
                    final Path resultingPath = Strings.isNullOrEmpty(collectionName) ? directoryPath : Paths.get(directoryPath.toString(), sEntry.getFirst() + exu.getFileExtension());

                    remainingSources.add(new ImportSource(sEntry.getSecond(), ((FormattedUnit) exu).createWriter(new ExportTarget(ExportFileLocation.fromPath(resultingPath)), ctx.targetFactory()), resultingPath));
                }
            } else {
                // Non-file targets are shared: every entry's writer goes to the same target.
                for (Pair<String, DatasetTask> sEntry : sourceEntries) {
                    remainingSources.add(new ImportSource(sEntry.getSecond(), ((FormattedUnit) exu).createWriter(exu.getTarget(), ctx.targetFactory())));
                }
            }
        } else if (exu instanceof MongodumpUnit) {
            // Dump units are routed to exportBsonUnit before this point, so this branch only logs
            // and adds nothing.
            Logger.error("Shouldn't receive a BSONExportUnit at this point");
        } else {
            Logger.error("Unsupported export unit: " + exu);
        }

        return remainingSources;
    }

    /**
     * Builds, for each BSON import unit, a restore command and a tree of ops (archive op, then per
     * database, then per collection) and submits one output-processing task per unit; returns the
     * unit's DocumentChanges, or an empty list when no restore tool is found.
     */
    @SuppressWarnings("unchecked")
    private List<DocumentChange> restoreBsonArchive(MongoConnectionInfo connection, Supplier archiveLocator, BackgroundOp archiveParentOp, ConnectionBoundTask importInfo) {

        final List<DocumentChange> operations = new ArrayList();
        final List<OutputLineProcessor> processors = new ArrayList<>();
        // Shared by every op built here and by the tool-lookup failure: it logs the error on the
        // archive op and aborts every processor registered so far, so one failure stops all units
        // of this import.
        final Consumer<Throwable> onError = (Consumer<Throwable>) (ex) -> {

            final String message;
            if (importInfo.isValid()) {
                Logger.debug("--stopOnError: {0}", ex);
                message = "--stopOnError";
            } else {
                Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
                message = "Failed to operate bson import";
            }

            archiveParentOp.logError(message, ex);
            // Only processors already added to the list are aborted; this is why each processor is
            // added before its task is submitted.
            processors.forEach(OutputLineProcessor::abort);
        };


        // Calls the lazy locator; a null tool ends the import after reporting through onError,
        // with nothing submitted.
        final RestoreTool tool = (RestoreTool) archiveLocator.get();
        if (tool == null) {
            Logger.error("Cannot use mongoRestore for import from BSON. Aborting import operation.");
            onError.accept(new IllegalStateException("Cannot use mongoRestore for import from BSON. Aborting import operation."));

            return Collections.emptyList();
        }

        final Map<String, BackgroundOp> perUnitParents;
        // Per-database parent ops under the archive op, titled with the database name and built by
        // the function given to the map.
        perUnitParents = new DefaultingMap((Function<String, BackgroundOp>) newDatabaseName -> {
            return jobFactory.newBuilder().parent(archiveParentOp).onError(onError).title(newDatabaseName).options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION, TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN).build();
        });

        for (Object o : importInfo.getImportUnits()) {
            final BsonImportUnit iterator_unit = (BsonImportUnit) o;

            // One command per unit, built for the prepared connection, so units can carry
            // different arguments and inputs.
            final RestoreCommand restoreCommand = tool.createCommand(connection);

            restoreCommand.setArguments(iterator_unit.getOptions().getArguments());
            // Archive units take their input from the arguments; other units point the command at
            // the unit's source path.
            if (!iterator_unit.getOptions().isArchive()) {
                restoreCommand.setInputPath(iterator_unit.getSource().toString());
            }

            final Map<String, BackgroundOp> perCollectionBackgroundOps = new HashMap<>();

            for (Object o2 : iterator_unit.getDescriptors()) {

                final SourceTargetDescriptor descriptor = (SourceTargetDescriptor) o2;

                // Ops are keyed by target database and collection, so two descriptors with the
                // same target share one key.
                final String key = OutputLineProcessor.collectionKey(descriptor.getTargetDatabase(), descriptor.getTargetCollection());

                // A second descriptor for an already-seen target is skipped with a warning; the
                // first one keeps the op.
                if (perCollectionBackgroundOps.containsKey(key)) {
                    Logger.warn("Background operations map already contains key {0}", key);
                    continue;
                }

                final String descriptionString = "Importing " + descriptor.getSourceDatabase() + "." + descriptor.getSourceCollection() + "  as  " + descriptor.getTargetDatabase() + "." + descriptor.getTargetCollection();

                // Each descriptor's op sits under its target database's op, and looking that op up
                // creates it on first use.
                final BackgroundOp currentOp = jobFactory.newBuilder()
                        .parent(perUnitParents.get(descriptor.getTargetDatabase()))
                        .onError(onError)
                        .title(descriptor.getTargetCollection())
                        .options(TaskOption.PROGRESS_IN_TITLE, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION)
                        .details(descriptionString)
                        .build();

                perCollectionBackgroundOps.put(key, currentOp);
            }


            final BackgroundOp uniqueUnitParent;
            // Choosing the unit's parent op: a plain unit (neither directory nor archive) attaches
            // to its database op when its options are valid, otherwise to its own collection op;
            // directory and archive units attach to the archive op.
            if (!iterator_unit.getOptions().isDirectory() && !iterator_unit.getOptions().isArchive()) {
                if (iterator_unit.getOptions().isValid()) {
                    uniqueUnitParent = perUnitParents.get(iterator_unit.getOptions().getDatabaseName());
                } else {
                    final String key = OutputLineProcessor.collectionKey(iterator_unit.getOptions().getDatabaseName(), iterator_unit.getOptions().getCollectionName());

                    if (perCollectionBackgroundOps.containsKey(key)) {
                        uniqueUnitParent = perCollectionBackgroundOps.get(key);
                    } else {
                        Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
                        uniqueUnitParent = archiveParentOp;
                    }
                }
            } else {
                uniqueUnitParent = archiveParentOp;
            }

            // Seeded with the descriptor ops; for keys it lacks, the given function builds an
            // indeterminate op under the unit's parent, titled with the collection part of the
            // key, for collections seen in the tool's output but not declared up front.
            final Map<String, BackgroundOp> contextualMap = new DefaultingMap(perCollectionBackgroundOps, (Function<String, BackgroundOp>) newCollectionName -> {
                return jobFactory.newBuilder().parent(uniqueUnitParent).onError(onError).title(OutputLineProcessor.collectionFromKey(newCollectionName)).options(TaskOption.INDETERMINATE_PROGRESS, TaskOption.NO_DONE_MESSAGE_IN_DESCRIPTION).details("").build();
            });

            // Reads the restore command's output and updates the ops in the map and the unit's
            // parent op.
            final OutputLineProcessor proc = new OutputLineProcessor(restoreCommand, uniqueUnitParent, contextualMap);

            // Added before submission so the shared onError can abort it even if a failure arrives
            // while it is still queued.
            processors.add(proc);

            // One change per unit; when several units share the archive op as parent, each
            // assignment replaces the previous owner.
            DocumentChange currentOperation = new DocumentChange();
            uniqueUnitParent.setOwner(currentOperation);
            operations.add(currentOperation);

            // Tracked against the archive op, so all units of the import report to the same sink.
            submitTask(proc, currentOperation, archiveParentOp);
        }

        // Read-only view of the per-unit changes.
        return Collections.unmodifiableList(operations);
    }

    /**
     * Submits any cancelable task under a new change and makes that change the owner of the given
     * op.
     */
    public DocumentChange runJob(final CancelableTask job, final BackgroundOp archiveParentOp) {
        final DocumentChange n = new DocumentChange();
        submitTask(job, n, archiveParentOp);
        archiveParentOp.setOwner(n);

        return n;
    }

    /**
     * Convenience overload: auto-close on and no details prefix.
     */
    private TransferListener createDocSink(final LogSink logSink, final DocumentChange change, final TransferType transferType) {
        return this.createDocSink(logSink, change, true, transferType, "");
    }

    private TransferListener createDocSink(final LogSink logSink, final DocumentChange change, final TransferType transferType, String details) {
        return this.createDocSink(logSink, change, true, transferType, details);
    }

    /**
     * All sinks report through this factory; details is a prefix for progress messages, used by
     * the two copy passes.
     */
    private TransferListener createDocSink(final LogSink logSink, final DocumentChange change, final boolean autoClose, final TransferType transferType, String details) {
        return new DocsJobReporter(this, change, logSink, transferType, autoClose, details);
    }

    /**
     * Copies a collection and returns the change that tracks it; when the same collection is both
     * source and target and no upsert is requested, only the first of the two passes is tracked by
     * the returned change.
     */
    public DocumentChange copyCollection(final MongoConnection fromConnection, final String fromDatabase, final String fromCollection, final LogSink sink, final MongoConnection toConnection, final String toDatabase, final String toCollection, InsertionMode insertionType, boolean upsert, boolean preaggregatorES) {
        final DocumentChange change = new DocumentChange();
        // canCopyDirectly is true only for the same connection, database and collection with a
        // mode other than DROP_EXISTING_COLLECTION; combined with no upsert it selects the
        // two-pass path below.
        if (canCopyDirectly(fromConnection, fromDatabase, fromCollection, toConnection, toDatabase, toCollection, insertionType) && !upsert) {
            // Source and target are the same collection: copy through a temporary collection in two passes
            final String tempName = this.createTempCollectionName(toCollection);

            final boolean addToHead = true;
            // Pass 1 writes into the temp collection with the writer's drop flag set and a quiet
            // listener wrapping the reporting sink.
            final TransferListener tempInserter = createDatabaseWriter(toConnection, toDatabase, tempName, addToHead, new QuietJobListener(this, this.createDocSink(sink, change, TransferType.COPY, "Pass 1/2 (source → temp): ")));
            // The temp collection is always filled with DROP_EXISTING_COLLECTION, whatever mode
            // the caller asked for.
            final TransferRunner importer1 = TransferJobFactory.createCopyJob(fromConnection, fromDatabase, fromCollection, toConnection, toDatabase, tempName, upsert, InsertionMode.DROP_EXISTING_COLLECTION, preaggregatorES);
            importer1.setCallbacks(tempInserter);

            // The second pass has its own change so both passes can be registered and tracked
            // separately.
            final DocumentChange secondPassChange = new DocumentChange();
            final TransferListener copyInserter = createDatabaseWriter(toConnection, toDatabase, tempName, false, this.createDocSink(sink, secondPassChange, TransferType.COPY, "Pass 2/2 (temp → target): "));
            // Pass 2 copies temp into the real target on the same connection using the caller's
            // insertion mode.
            final TransferRunner importer2 = TransferJobFactory.createCopyJob(toConnection, toDatabase, tempName, toConnection, toDatabase, toCollection, upsert, insertionType, preaggregatorES);
            importer2.setCallbacks(copyInserter);

            // Both passes go into one task, each paired with its change, and the task is submitted
            // once to the fixed executor.
            final ParallelCopyTask task = new ParallelCopyTask(Lists.newArrayList(new Pair[]{new Pair(change, importer1), new Pair(secondPassChange, importer2)}));
            final ArrayList tasks = Lists.newArrayList(new DocumentChange[]{change, secondPassChange});
            final Future<?> future = ResourceCleaner.fixedExecutor.submit(task);
            BackgroundTasks.registerAll(tasks, future, task);
            // Ties the combined task's progress to the caller's sink.
            task.monitor(sink, future);
        } else {
            // Normal path: a single copy job submitted like any other transfer.
            final TransferListener docSink = this.createDocSink(sink, change, TransferType.COPY);
            TransferRunner importer = TransferJobFactory.createCopyJob(fromConnection, fromDatabase, fromCollection, toConnection, toDatabase, toCollection, upsert, insertionType, preaggregatorES);
            importer.setCallbacks(docSink);
            this.submitTask(importer, change, sink);
        }
        return change;
    }


    /**
     * Starts JSON validation of the given text, which prepareJsonImport passes as a file path, and
     * returns its change; unlike importDocuments it does not set the sink's owner, so the caller
     * must.
     */
    public DocumentChange runScript(String documentString, final LogSink logSink) {

        DocumentChange operation;

        operation = new DocumentChange();

        // The reporter forwards the validation outcome to the log sink, which is what fires the
        // done or error callbacks set on that op.
        JsonValidationTask validationTask;
        validationTask = new JsonValidationTask(documentString);

        JsonValidationReporter reporter;
        reporter = new JsonValidationReporter(this, operation, logSink);

        validationTask.setListener(reporter);

        Future<?> future;
        // Submitted directly rather than through submitTask, with the same executor, registration
        // and tracking.
        future = ResourceCleaner.fixedExecutor.submit(validationTask);

        BackgroundTasks.register(operation, future, validationTask);
        TaskTracker.track(logSink, validationTask, future, operation);

        return operation;
    }

    /**
     * Attaches an import-reporting listener to the runner, submits it and returns the new change.
     */
    public DocumentChange importDocuments(final TransferRunner importer, final LogSink sink) {
        final DocumentChange change = new DocumentChange();
        // The owner is set before submission, so the sink already has its owner when the task
        // starts.
        sink.setOwner(change);

        importer.setCallbacks(this.createDocSink(sink, change, TransferType.IMPORT));

        submitTask(importer, change, sink);

        return change;
    }

    /**
     * Like importDocuments but reports as an export; the owner is set only after submission.
     */
    public DocumentChange exportDocuments(final TransferRunner importer, final LogSink sink) {
        final DocumentChange op = new DocumentChange();
        importer.setCallbacks(this.createDocSink(sink, op, TransferType.EXPORT, ""));

        submitTask(importer, op, sink);

        sink.setOwner(op);

        return op;
    }

    /**
     * Uses the cached executor instead of the fixed one, so the export starts without waiting
     * behind queued fixed-pool tasks; auto-close is the caller's choice and no owner is set on the
     * sink.
     */
    public DocumentChange exportDocumentsAsync(final TransferRunner importer, final LogSink sink, boolean autoclose) {
        final DocumentChange change = new DocumentChange();
        importer.setCallbacks(this.createDocSink(sink, change, autoclose, TransferType.EXPORT, ""));

        // Registered and tracked just as submitTask does, differing only in the executor.
        Future<?> f = ResourceCleaner.cachedExecutor.submit(importer);
        BackgroundTasks.register(change, f, importer);
        TaskTracker.track(sink, importer, f, change);

        return change;
    }

    /**
     * Every transfer, reporting task and restore processor goes through here: run on the shared
     * fixed executor, register the future and task under the change, and connect them to the sink
     * for progress display.
     */
    private void submitTask(
            final CancelableTask task,
            final DocumentChange op,
            final LogSink sink) {

        final Future<?> future = ResourceCleaner.fixedExecutor.submit(task);
        BackgroundTasks.register(op, future, task);
        TaskTracker.track(sink, task, future, op);
    }

    /**
     * Removes the change's registration; reportFailure calls this before logging an error so the
     * failed job is no longer listed as running.
     */
    final void finish(final DocumentChange op) {
        BackgroundTasks.removeTask(op);
    }

    /**
     * True only when both ends are the same collection and the mode is not
     * DROP_EXISTING_COLLECTION.
     */
    private static boolean canCopyDirectly(final MongoConnection fromConnection, final String fromDatabase, final String fromCollection, final MongoConnection toConnection, final String toDatabase, final String toCollection, final InsertionMode mode) {
        return isSameCollection(fromConnection, fromDatabase, fromCollection, toConnection, toDatabase, toCollection) && mode != InsertionMode.DROP_EXISTING_COLLECTION;
    }

    /**
     * Same connection as decided by isSameConnection, plus equal database and collection names.
     */
    private static boolean isSameCollection(final MongoConnection from, final String fromDatabase, final String fromCollection, final MongoConnection to, final String toDatabase, final String toCollection) {
        return from.isSameConnection(to) && fromDatabase.equals(toDatabase) && fromCollection.equals(toCollection);
    }

    /**
     * Wraps the given listener so the copy writes to the named collection with the given drop
     * flag.
     */
    private static TransferListener createDatabaseWriter(final MongoConnection connection, final String databaseName, final String collectionName, final boolean drop, final TransferListener sink) {
        final MongoDatabase database = connection.getDatabase(databaseName);
        return new DropCollectionListener(drop, sink, database, collectionName);
    }

    /**
     * Collection name plus ".temp", a timestamp to the second and six random digits, so two copies
     * started in the same second still get different temp names.
     */
    private static String createTempCollectionName(final String collectionName) {
        return String.format("%s.temp (DataDesk export @ %s.%s)", collectionName, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()), RandomStringUtils.randomNumeric(6));
    }
}
