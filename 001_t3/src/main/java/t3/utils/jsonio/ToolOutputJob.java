/*
 * Runs the external tool command built from the options and hands its merged output, line by line,
 * to the subclass's processLine, which can update the per-collection operations through applyToOp
 * and write to the run's log. run blocks until the output ends and the process exits. It then logs
 * an error for a non-zero exit code, or flushes the log on success. abort may come from another
 * thread: it marks the run aborted, so run returns without reporting the exit, and it destroys the
 * process if one has been started.
 */
package t3.utils.jsonio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.docsview.CancelableTask;
import app.utils.docsview.MessageLevel;
import t3.tools.ToolOptions;
import t3.utils.progress.BackgroundOp;

/**
 * Runs a MongoDB tool command and hands every line it prints (standard error merged into standard
 * output) to processLine. The per-collection operations are found in the map by the key
 * "database.collection". Cancelling (refresh) stops the process.
 */
public abstract class ToolOutputJob implements CancelableTask {

    protected final ToolOptions options;
    /** the operation the whole run reports to */
    final BackgroundOp log;
    /**
     * Operations keyed by collectionKey; applyToOp ignores a key that has no entry here.
     */
    private final Map<String, BackgroundOp> ops;

    /** how many collection lines are expected */
    final AtomicInteger expectedLines = new AtomicInteger();
    /** how many collections reported done */
    final AtomicLong errorCount = new AtomicLong();

    /**
     * Volatile because abort reads it on a thread other than the one executing run.
     */
    private volatile Process process;
    private volatile boolean aborted;

    protected ToolOutputJob(ToolOptions options, BackgroundOp log, Map ops) {
        this.options = options;
        this.log = log;
        this.ops = ops;
    }

    public static String opKey(String taskName, String operation) {
        return taskName + "." + operation;
    }

    public static String collectionKey(String database, String collection) {
        return opKey(database, collection);
    }

    /**
     * The collection part of a "database.collection" key.
     */
    public static String collectionFromKey(String key) {
        int dot = key.indexOf('.');
        // Splits at the first dot, so "db.a.b" gives "a.b", and a key without a dot comes back
        // whole.
        return dot < 0 ? key : key.substring(dot + 1);
    }

    protected abstract void processLine(String line);

    void applyToOp(String key, Consumer<BackgroundOp> action) {
        BackgroundOp op = ops.get(key);
        if (op != null) {
            action.accept(op);
        }
    }

    void logLine(String title, String text) {
        log.logInfo(title, text);
    }

    protected void logAtLevel(String message, MessageLevel level) {
        log.logMessage(message, BackgroundOp.INDEX_NONE, level);
    }

    @Override
    public void run() {
        List<String> command = options.buildCommand();
        Logger.debug("Running {0}", options);
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                // The output is read to its end before waitFor, so the process cannot stall on a
                // full output pipe.
                while ((line = reader.readLine()) != null) {
                    processLine(line);
                }
            }
            int exitCode = process.waitFor();
            // A run stopped by abort returns here, without logging its exit code and without
            // flushing the log.
            if (aborted) {
                return;
            }
            if (exitCode != 0) {
                log.logError("Error", new IOException(command.get(0) + " ended with exit code " + exitCode));
            } else {
                log.flush();
            }
        } catch (IOException ex) {
            Logger.error(ex);
            log.logError("Error", ex);
        } catch (InterruptedException ex) {
            // Interruption is handled like cancelling: the process is destroyed and the thread's
            // interrupt flag is set again for the caller.
            abort();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the tool process.
     */
    public void abort() {
        aborted = true;
        // Copied to a local, so the null check and destroy see the same process.
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public void refresh() {
        abort();
    }
}
