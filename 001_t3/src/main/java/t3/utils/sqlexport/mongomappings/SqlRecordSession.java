package t3.utils.sqlexport.mongomappings;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.pmw.tinylog.Logger;

/**
 * The log of one export run. Lines are kept in memory and, when a root directory is given,
 * written to a log file in it as they come.
 */
public class SqlRecordSession implements Closeable {

    /**
     * No colons or spaces, so the time can go into a file name.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    private static final DateTimeFormatter LINE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Log lines of a session. Callers writing from several threads lock on the log.
     */
    public static class Log {
        /**
         * Kept whether or not a file is written, so the lines stay available after a write
         * failure.
         */
        private final List<String> lines = new ArrayList<>();
        private BufferedWriter writer;

        Log(BufferedWriter writer) {
            this.writer = writer;
        }

        /**
         * Synchronized so the lines in memory and in the file are in the same order.
         */
        public synchronized void add(String message) {
            String line = LINE_TIME.format(LocalDateTime.now()) + " " + message;
            lines.add(line);
            if (writer != null) {
                try {
                    writer.write(line);
                    writer.newLine();
                    // Flushed per line so the file holds every line written so far, even if the
                    // session is never closed.
                    writer.flush();
                } catch (IOException e) {
                    Logger.error(e, "Could not write to the export log; logging to memory only.");
                    // After a failed write the writer is dropped; later lines go to memory only.
                    closeWriter();
                }
            }
        }

        public void info(String message) {
            add("INFO  " + message);
        }

        public void error(String message) {
            add("ERROR " + message);
        }

        public synchronized List<String> getLines() {
            // A copy, so callers can read it while other threads add lines.
            return Collections.unmodifiableList(new ArrayList<>(lines));
        }

        synchronized void closeWriter() {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.warn(e);
                }
                // Set to null so a second close does nothing and add stops writing to the file.
                writer = null;
            }
        }
    }

    private final String name;
    private final File logFile;
    private final Log log;

    /**
     * @param name what the session does, e.g. "Export to Script"; it starts the log
     * @param rootDir the directory of the log file, or null to keep the log in memory only
     */
    public SqlRecordSession(String name, File rootDir) {
        this.name = name;
        File file = null;
        BufferedWriter writer = null;
        if (rootDir != null) {
            // E.g. "Export to Script" becomes "Export_to_Script-<time>.log".
            file = new File(rootDir, name.replaceAll("[^A-Za-z0-9.-]", "_") + "-"
                    + FILE_TIME.format(LocalDateTime.now()) + ".log");
            try {
                // The root directory is created when missing.
                Files.createDirectories(rootDir.toPath());
                writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Logger.error(e, "Could not create the export log {0}", file);
                // On failure the session behaves as memory-only, and getLogFile returns null.
                file = null;
            }
        }
        this.logFile = file;
        this.log = new Log(writer);
        log.info(name + " started.");
    }

    public String getName() {
        return name;
    }

    public Log getLog() {
        return log;
    }

    /** The log file, or null when the log is kept in memory only. */
    public File getLogFile() {
        return logFile;
    }

    @Override
    public void close() {
        // The lines in memory stay; lines added later are kept in memory only.
        log.closeWriter();
    }
}
