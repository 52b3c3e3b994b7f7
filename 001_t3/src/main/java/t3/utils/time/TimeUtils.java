package t3.utils.time;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Instants as UTC text, and checks against the current time.
 */
public final class TimeUtils {

    /**
     * The UTC zone lets an Instant, which has no date fields, be formatted.
     */
    private static final DateTimeFormatter UTC_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private TimeUtils() {
    }

    /** The instant in UTC, e.g. "2024-03-01 14:05:09"; "null" for null. */
    public static String formatInstant(Instant instant) {
        return instant == null ? "null" : UTC_FORMAT.format(instant);
    }

    public static String format(Instant instant) {
        return formatInstant(instant);
    }

    /** Whether the instant lies before now; false for null. */
    public static boolean isPast(Instant instant) {
        // Compared with the clock at each call.
        return instant != null && instant.isBefore(Instant.now());
    }
}
