package t3.utils.time;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.time.temporal.ChronoField;
import java.util.Locale;

/**
 * Date formats for display and for reading dates typed by the user. The parsing formatters read
 * text without a zone in the given zone.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** "2024-03-01 14:05:09" for display. */
    public static DateTimeFormatter dateTimeFormat() {
        // No zone: an Instant cannot be formatted with it, only values with date fields.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    }

    /** Date and time without zone: "2024-03-01 14:05", "2024-03-01T14:05:09.123". */
    public static DateTimeFormatter createDateTimeFormatter(String zoneName) {
        // Accepts a space or "T" before the time; seconds and milliseconds are optional.
        return new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd[ ]['T']HH:mm[:ss][.SSS]")
                .toFormatter(Locale.ROOT)
                .withZone(ZoneId.of(zoneName));
    }

    /** A date alone, at midnight: "2024-03-01". */
    public static DateTimeFormatter createDateFormatter(String zoneName) {
        // The defaults make a lone date resolve to midnight in the zone.
        return new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd")
                .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
                .parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
                .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
                .toFormatter(Locale.ROOT)
                .withZone(ZoneId.of(zoneName));
    }

    /** Date and time with an offset: "2024-03-01 14:05:09 +01:00", "2024-03-01T14:05+0100". */
    public static DateTimeFormatter createZoneFormatter(String zoneName) {
        // Longest offset first, so "+01:00" is read whole; a parsed offset takes precedence over
        // the zone.
        return new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd[ ]['T']HH:mm[:ss][.SSS][ ]")
                .appendPattern("[XXX][XX][X]")
                .toFormatter(Locale.ROOT)
                .withZone(ZoneId.of(zoneName));
    }

    /** Date and time in the medium style of the default locale. */
    public static DateTimeFormatter createLocalFormatter(String zoneName) {
        return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                .withZone(ZoneId.of(zoneName));
    }
}
