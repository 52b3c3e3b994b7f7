/*
 * Starts a reschema run for a list of projects as one parent background operation with one child
 * operation per project. Each project gets its own thread that gets a connection handle, shared
 * with other projects on the same connection ID through a synchronized map, and then moves to the
 * UI thread to build a query over the whole source, reserve a log file name and hand a
 * TransferRunner to the task runner. Whether a child finishes or fails, the connection tree for
 * its connection is refreshed afterwards.
 */
package t3.eldanex.reschema;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import app.utils.connman.MongoConnection;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.handle.ConnectionHandle;
import t3.utils.connman.handle.ConnectionHandles;
import t3.eldanex.actions.AppWindow;
import t3.utils.AppPaths;
import t3.utils.ExceptionFormatter;
import t3.utils.NamedThread;
import t3.utils.TextUtils;
import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import t3.utils.progress.TaskOption;
import t3.utils.source.DatasetTask;
import t3.utils.transfer.job.TransferRunner;
import t3.utils.widgets.SwtHelper;

public class ReschemaRunner {
    public static void migrateAll(List<Project> projects) {
        final OpController controller = AppWindow.current().getOpController();
        BackgroundOp op = controller.newBuilder()
                .title("Reschema")
                .options(TaskOption.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .details("Running " + projects.size() + TextUtils.pluralize(" unit", projects.size()))
                .build();

        // Handles keyed by connection ID, read and filled by all runner threads, so every access
        // is inside synchronized(sessions); each ID's handle is opened once and is not closed in
        // this method.
        Map<UUID, ConnectionHandle> sessions = new HashMap<UUID, ConnectionHandle>();

        // Only touched inside the UI-thread runnables, which run one at a time.
        Set<String> usedFileNames = new HashSet<String>();

        for (Project project : projects) {
            SourceData source = project.getSource();
   
            Runnable runner = () -> {
                UUID connectionID = source.getConnectionId();
                ConnectionHandle sessionConnection;
                synchronized (sessions) {
                    if (sessions.containsKey(connectionID)) {
                        sessionConnection = sessions.get(connectionID);
                    } else {
                        // Opening inside the lock means two threads for the same ID can't both
                        // open a handle.
                        sessionConnection = ConnectionHandles.open(ConnectionManager.getInstance().findConnection(connectionID));
                        sessions.put(connectionID, sessionConnection);
                    }
                }

                try {
                    MongoConnection connection = sessionConnection.getConnection();
                    SwtHelper.runAsyncOnDefaultDisplay(() -> {
                        DatasetTask task = project.getSource().queryAll(connection);

                        Function<String, Object> onDone = e -> {
                            SwtHelper.runOnUi(() -> {
                                AppWindow.current().getController().refreshTree(connection, null);
                            });
                            return null;
                        };

                        // Errors go through onDone with a formatted message, so the tree refresh
                        // happens on failure as well.
                        Consumer<Throwable> onError = e -> {onDone.apply(ExceptionFormatter.format("", e));};

                        // The log file is named after the source's collection description, made
                        // unique within this run.
                        File outFile = Objects.requireNonNull(AppPaths.resolveInExportLogsDirectory(uniqueFileName(project.getSource().describeCollections() + ".log", usedFileNames))).toFile();

                        BackgroundOp migrateOp = controller.newBuilder().parent(op).onDone(onDone).onError(onError).title(task.getDisplayString())
                                                .options(TaskOption.ADD_PROGRESS_AT_END, TaskOption.SHOW_PROGRESS_PERCENTAGE_ONLY)
                                                .details("Migrating documents")
                                                .build();
                        migrateOp.setReportPath(outFile.toPath());

                        TransferRunner transferRunner = new TransferRunner(task, project.buildResults(outFile));
                        AppWindow.current().getController().getTaskRunner().run(transferRunner, migrateOp);
                    });
                } catch(Exception ex) {
                    Logger.error(ex);
                    SwtHelper.runAsyncOnDefaultDisplay(() -> {
                        op.logError("Failed to connect", ex);
                    });
                }
            };
            new NamedThread(runner, "ReschemaRunner::run").start();
            AppWindow.current().restoreOperations();
        }
    }

    /**
     * Adds a numeric suffix after the whole name until it is unused, then records it. Example: if
     * "2 collections.log" is taken, the next call returns "2 collections.log_1" and the one after
     * "2 collections.log_2".
     */
    private static String uniqueFileName(String fileName, Set<String> usedFileNames) {
        String uniqueFileName = fileName;
        int count = 1;
        while(usedFileNames.contains(uniqueFileName)) {
            uniqueFileName = fileName + "_" + count;
            ++count;
        }
        usedFileNames.add(uniqueFileName);
        return uniqueFileName;
    }
}
