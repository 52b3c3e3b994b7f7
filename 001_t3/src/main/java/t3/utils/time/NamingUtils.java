package t3.utils.time;

import java.time.Instant;

/**
 * Instants as UTC text for log and debug output.
 */
public final class NamingUtils {

    private NamingUtils() {
    }

    public static String format(Instant instant) {
        // Same text as TimeUtils: UTC, and "null" for a null instant.
        return TimeUtils.formatInstant(instant);
    }
}
