package t3.common.crash;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Records an exception that brought the application down in a crash file, so the next start can
 * tell that the previous session crashed.
 */
public enum CrashReporter {
    /**
     * Being an enum, there is one reporter per JVM.
     */
    INSTANCE;

    private static final String CRASH_FILE_NAME = "crash.log";

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the exception and writes it to the crash file.
     */
    public void handleCaughtException(Throwable e) {
        Logger.error(e, "Application crashed");
        StringWriter trace = new StringWriter();
        // The writer is closed before the trace is read, so all of the output is in the
        // StringWriter.
        try (PrintWriter writer = new PrintWriter(trace)) {
            writer.println(Instant.now());
            e.printStackTrace(writer);
        }
        try {
            // Replaces any earlier crash file, so only the last crash is kept.
            Files.write(getCrashFile(), trace.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            Logger.error(ex, "Unable to write the crash file");
        }
    }

    /**
     * Deletes the crash file left by a previous session.
     *
     * @return true if there was a crash file
     */
    public boolean removeCrashFile() {
        try {
            // False both when there was no file and when deleting it failed.
            return Files.deleteIfExists(getCrashFile());
        } catch (IOException | RuntimeException ex) {
            Logger.error(ex, "Unable to remove the crash file");
            return false;
        }
    }

    private static Path getCrashFile() {
        return AppPaths.resolveInDotDirectory(CRASH_FILE_NAME);
    }
}
