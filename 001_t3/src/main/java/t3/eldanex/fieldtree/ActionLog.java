package t3.eldanex.fieldtree;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.widgets.SwtHelper;
import t3.utils.m.console.ConsoleModel;

/**
 * Collects log entries per thread and writes them out once an action ends; threads that have not
 * started a run record nothing.
 */
public class ActionLog {

    /**
     * SimpleDateFormat is not thread-safe, and this shared instance can be used by several threads
     * flushing at once.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    /**
     * A concurrent map shared across threads; each thread reaches only its own key.
     */
    private static final Map<Thread, List<LogEntry>> logsByThread = new ConcurrentHashMap<>();

    private ActionLog() {

    }

    /**
     * Adds an "info" log message without an ID to the log of the current thread.
     *
     * @param msgObj The message text
     */
    public static void addInfo(final String msgObj) {
        // Entries are dropped silently unless this thread is inside runAndFlush.
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.INFO, new Date(), LogMessage.withoutId(msgObj)));
    }

    public static void addInfo(final LogMessage helper) {
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.INFO, new Date(), helper));
    }

    /**
     * Adds a "warning" log message without an ID to the log of the current thread.
     *
     * @param msgObj The message text
     */
    public static void addWarning(final String msgObj) {
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.WARNING, new Date(), LogMessage.withoutId(msgObj)));
    }

    public static void addWarning(final LogMessage helper) {
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.WARNING, new Date(), helper));
    }

    /**
     * Adds an "error" log message without an ID to the log of the current thread.
     *
     * @param msgObj The message text
     */
    public static void addError(final String msgObj) {
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.ERROR, new Date(), LogMessage.withoutId(msgObj)));
    }

    public static void addError(final LogMessage helper) {
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.ERROR, new Date(), helper));
    }

    /**
     * Adds a non-"info, warning or error" log message without an ID to the log of the current thread.
     *
     * @param msg text
     */
    public static void log(final String msg) {
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.LOG, new Date(), LogMessage.withoutId(msg)));
    }

    /**
     * Adds a non-"info, warning or error" log message to the log of the current thread.
     *
     * @param helper The message to be added
     */
    public static void log(final LogMessage helper) {
        final List<LogEntry> logList = logsByThread.get(Thread.currentThread());
        if (logList == null) return;

        logList.add(new LogEntry(LogLevel.LOG, new Date(), helper));
    }

    /**
     * Asynchronously runs action on another thread and flushes the log associated to that thread into destination once
     * completed. Before the action is run, any entries added to this log are cleared. Entries added through
     * {@link #addInfo(String)}, {@link #addError(String)}, {@link #addWarning(String)} or {@link #log(String)} are only
     * recorded when added from the thread running the action.
     *
     * @param destination can be either a {@link ConsoleModel} instance, or a {@link BufferedWriter}
     * @param action The action to be executed asynchronously
     * @throws NullPointerException if <code>action</code> is <code>null</code>
     */
    public static void logAsync(final Object destination, final Runnable action) {
        Objects.requireNonNull(action, "The action to be logged cannot be null");
        // Runs on the common pool, so the thread-keyed log belongs to that pool thread; exceptions
        // from the action are logged and the collected entries are still flushed.
        CompletableFuture.runAsync(() -> {
            try {
                runAndLog(destination, action);
            } catch (final RuntimeException ex) {
                Logger.error(ex);
                flush(destination, false);
            }
        });
    }

    /**
     * Runs action and flushes the log associated to the current thread. The action run is included in the flush. Before
     * the action is run, any entries added to this log are cleared.
     *
     * @param destination can be either a {@link ConsoleModel} instance, or a {@link BufferedWriter}
     * @param action The action to be executed
     * @param append <code>true</code> if the log should be appended at end of current text, <code>false</code> if the
     *        log is to be written over current text
     * @throws NullPointerException if <code>action</code> is <code>null</code>
     * @throws IllegalArgumentException if <code>destination</code> is of neither supported type
     */
    public static void runAndFlush(final Object destination, final Runnable action, final boolean append) {
        Objects.requireNonNull(action, "The action to be logged cannot be null");
        // Starts a new list for this thread, discarding any entries left from before.
        logsByThread.put(Thread.currentThread(), new ArrayList<>());
        // If the action throws, no flush happens and the list remains in the map.
        action.run();

        // The destination is checked only after the action has run, so an unsupported one still
        // lets the action take effect before the exception.
        if (destination instanceof ConsoleModel || destination instanceof BufferedWriter) {
            flush(destination, append);
        } else {
            throw new IllegalArgumentException("destination must be an Editor or a BufferedWriter");
        }
    }

    /**
     * Runs an action and flushes the log associated with the current thread to the destination. The action run is
     * included in the flush. Before the action is run, any entries added to this log are cleared.
     *
     * @param destination can be either a {@link ConsoleModel} instance, or a {@link BufferedWriter}
     * @param action The action to be executed
     * @throws NullPointerException if <code>action</code> is <code>null</code>
     */
    public static void runAndLog(final Object destination, final Runnable action) {
        runAndFlush(destination, action, false);
    }

    private static void flush(final Object destination, final boolean append) {

        // Each entry becomes "[date] " followed by an optional " [LEVEL] ", an optional ID part
        // and the message; LOG entries have no level tag.
        final String NL = System.getProperty("line.separator");

        final Thread thread = Thread.currentThread();
        // Removing the list here ends recording for this thread, so later add calls are ignored.
        final List<LogEntry> logList = logsByThread.remove(thread);
        if (logList == null) return;

        final List<String> logLines = new ArrayList<>();

        for (final LogEntry entry : logList) {
            final StringBuilder logEntryBuilder = new StringBuilder();

            // Date
            final Date timestamp = entry.getTimestamp();
            logEntryBuilder.append("[").append(dateFormat.format(timestamp)).append("] ");

            // Log level
            final LogLevel logEntryLevel = entry.getLevel();
            switch (logEntryLevel) {
                case ERROR:
                    logEntryBuilder.append(" [ERROR] ");
                    break;
                case INFO:
                    logEntryBuilder.append(" [INFO] ");
                    break;
                case WARNING:
                    logEntryBuilder.append(" [WARNING] ");
                    break;
                default:
                    break;
            }

            // Entry ID
            final LogMessage helper = entry.getLogMessage();
            switch (helper.getType()) {
                case LOG_WITH_DOC_ID:
                    logEntryBuilder.append("(Document ID: ").append(helper.getId()).append(") ");
                    break;
                case LOG_WITH_FIELD_ID:
                    logEntryBuilder.append("(Field ID: ").append(helper.getId()).append(") ");
                    break;
                default:
                    break;
            }

            // Entry Text
            logEntryBuilder.append(helper.getMessage());

            logLines.add(logEntryBuilder.toString());
        }

        try {
            if (destination instanceof ConsoleModel) {
                // The console is updated later on the UI thread, so this method returns before the
                // text changes.
                SwtHelper.runAsyncOnDefaultDisplay(() -> {
                    final ConsoleModel consoleModel = (ConsoleModel) destination;
                    final String existingText = consoleModel.getText();
                    String textToWrite = String.join(NL, logLines);
                    // Appends only when asked and the existing text is not blank; otherwise the
                    // text is replaced.
                    if (StringUtils.isNotBlank(existingText) && append) {
                        textToWrite = existingText + NL + textToWrite;
                    }
                    consoleModel.setText(textToWrite);
                });
            } else if (destination instanceof BufferedWriter) {
                final BufferedWriter writer = (BufferedWriter) destination;

                // The writer is neither flushed nor closed here; that is left to the caller.
                for (final CharSequence logLine : logLines) {
                    writer.append(logLine);
                    writer.newLine();
                }
            }
        } catch (final Exception ex) {
            Logger.error(ex);
        } finally {
            logsByThread.remove(thread);
        }

    }

}
