/*
 * Describes a trigger that fires once, at a fixed year, month, day, hour and minute taken in the
 * schedule's zone. matchesTime compares those five values with a zoned time, so the trigger holds
 * for the whole of that minute whatever its seconds. describe and getZoneAbbreviation both build
 * the moment from the stored fields. The zone name therefore reflects the offset on the scheduled
 * date, not the current one. toMap writes the fields under the same keys the map constructor
 * reads.
 */
package app.task;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Objects;

/**
 * One time schedule.
 */
public final class SingularSchedule extends TaskSchedule {
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;

    public SingularSchedule(TaskTarget context, ZoneId zone, int year, int month, int day, int hour, int minute) {
        super(context, zone);
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    /**
     * Each value must be stored as an Integer; a missing key throws NullPointerException on
     * unboxing and another type throws ClassCastException.
     */
    SingularSchedule(TaskTarget context, ZoneId zone, Map map) {
        this(
            context,
            zone,
            ((Integer) map.get("year")).intValue(),
            ((Integer) map.get("month")).intValue(),
            ((Integer) map.get("day")).intValue(),
            ((Integer) map.get("hour")).intValue(),
            ((Integer) map.get("minute")).intValue()
        );
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String getDisplayText() {
        return "once";
    }

    @Override
    public String describe() {
        // ZonedDateTime.of throws DateTimeException for an impossible date such as month 13 or day
        // 31 in April. A local time that falls in a daylight-saving gap is moved later by the
        // length of the gap.
        Instant time = ZonedDateTime.of(year, month, day, hour, minute, 0, 0, getZone()).toInstant();
        String date = formatDate(time);
        String hourMinute = formatTimeWithZone(time);
        return String.format("on %s at %s", date, hourMinute); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return describe();
    }

    public static final String TYPE_SINGULAR = "singular"; //$NON-NLS-1$

    @Override
    public boolean matchesTime(ZonedDateTime time) {
        // Seconds and nanoseconds are not compared, so any time from hh:mm:00 to hh:mm:59 on the
        // scheduled day matches.
        return year == time.getYear() &&
                month == time.getMonthValue() &&
                day == time.getDayOfMonth() &&
                hour == time.getHour() &&
                minute == time.getMinute();
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();

        map.put("type", TYPE_SINGULAR); //$NON-NLS-1$
        map.put("year", year); //$NON-NLS-1$
        map.put("month", month); //$NON-NLS-1$
        map.put("day", day); //$NON-NLS-1$
        map.put("hour", hour); //$NON-NLS-1$
        map.put("minute", minute); //$NON-NLS-1$

        return map;
    }

    public LocalDateTime toLocalDateTime() {
        return LocalDateTime.of(year, month, day, hour, minute);
    }

    @Override
    public String getZoneAbbreviation() {
        // The "z" pattern gives a short zone name for the scheduled date-time, so a winter date
        // and a summer date in the same zone can show different abbreviations.
        return toLocalDateTime().atZone(getZone()).format(DateTimeFormatter.ofPattern("z")); //$NON-NLS-1$
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SingularSchedule that = (SingularSchedule) o;
        // Compares the five date-time fields on top of the base-class equality; the zone is only
        // compared if super.equals does so.
        return year == that.year &&
                month == that.month &&
                day == that.day &&
                hour == that.hour &&
                minute == that.minute;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), year, month, day, hour, minute);
    }
}
