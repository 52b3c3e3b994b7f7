package app.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import org.pmw.tinylog.Logger;
import t3.utils.AppPaths;

/**
 * Appends audited user actions (time, area, subject, action, outcome) to the audit log in the
 * application directory. Callers decide whether auditing is on.
 */
public final class AuditLogger {

    private static final String FILE_NAME = "audit.log";

    private AuditLogger() {
    }

    /**
     * synchronized so concurrent callers in this process append whole lines, one after another.
     */
    public static synchronized void log(ZonedDateTime time, String area, String subject, String action, boolean success) {
        // One tab-separated record per line: ISO time with offset, area, subject, action, then
        // success or failure.
        String line = String.join("\t", time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), area, subject, action,
                success ? "success" : "failure") + System.lineSeparator();
        Path file = AppPaths.resolveInAppDirectory(FILE_NAME);
        try {
            Files.write(file, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            Logger.error(e, "Could not write to the audit log " + file);
        }
    }
}
