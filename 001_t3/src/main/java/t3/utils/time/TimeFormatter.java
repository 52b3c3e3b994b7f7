package t3.utils.time;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Points in time and durations as shown in tables and summaries.
 */
public final class TimeFormatter {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private TimeFormatter() {
    }

    /** The instant in the system time zone, e.g. "2024-03-01 14:05:09". */
    public static String format(Instant instant) {
        // Uses the system zone at each call; a null instant throws.
        return DATE_TIME.format(instant.atZone(ZoneId.systemDefault()));
    }

    /** The duration in hours, minutes and seconds, e.g. "1h 02m 05s" or "2m 30s". */
    public static String format(Duration duration) {
        long seconds = duration.getSeconds();
        // For example 3725 s: h=1, m=2, s=5, shown as "1h 02m 05s".
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format("%dh %02dm %02ds", h, m, s);
        }
        if (m > 0) {
            return String.format("%dm %02ds", m, s);
        }
        // Under a minute: seconds with milliseconds, e.g. 5250 ms gives "5.250s".
        return String.format("%d.%03ds", s, duration.toMillis() % 1000);
    }
}
