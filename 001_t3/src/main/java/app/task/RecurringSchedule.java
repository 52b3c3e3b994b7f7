/*
 * Describes a repeating trigger as four pattern fields (day of month, day of week, hour, minute),
 * each parsed by its own pattern class from a string. matchesTime fires when either day field
 * matches and both the hour and the minute match. describe turns the raw patterns into text:
 * day-of-month tokens become ordinals, and day-of-week numbers become names from DAY_NAMES. The
 * hour and minute are formatted as a zoned time when both are plain integers, and are shown raw
 * otherwise. toMap writes the four pattern strings under the same keys the map constructor reads.
 */
package app.task;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Recurring schedule.
 */
public final class RecurringSchedule extends TaskSchedule {
    private final SchedulePattern dayOfMonthField;
    private final SchedulePattern dayOfWeekField;
    private final SchedulePattern hourField;
    private final SchedulePattern minuteField;

    /**
     * Each pattern string is handed to its own field class, and getPattern() later returns it for
     * toMap, describe and equality.
     */
    public RecurringSchedule(
            TaskTarget context,
            ZoneId zone, String dayOfMonthPattern,
            String dayOfWeekPattern,
            String hourPattern,
            String minutePattern)
    {
        super(context, zone);
        dayOfMonthField = new DayOfMonthField(dayOfMonthPattern);
        dayOfWeekField = new DayOfWeekField(dayOfWeekPattern);
        hourField = new HourPattern(hourPattern);
        minuteField = new MinutePattern(minutePattern);
    }

    /**
     * Reads the keys written by toMap; a missing key passes null into the matching pattern class.
     */
    RecurringSchedule(TaskTarget context, ZoneId zone, Map map) {
        this(
            context,
            zone,
            (String) map.get("dayOfMonth"),
            (String) map.get("dayOfWeek"),
            (String) map.get("hour"),
            (String) map.get("minute")
        );
    }

    public SchedulePattern getDayOfMonthField() {
        return dayOfMonthField;
    }

    public SchedulePattern getDayOfWeekField() {
        return dayOfWeekField;
    }

    public SchedulePattern getHourField() {
        return hourField;
    }

    public SchedulePattern getMinuteField() {
        return minuteField;
    }

    @Override
    public String getDisplayText() {
        return "every";
    }

    @Override
    public String describe() {
        String listing;

        // A day-of-month of exactly "*" yields "day", and the day-of-week pattern is then not
        // consulted for the text.
        if (dayOfMonthField.getPattern().equals("*")) {
            listing = "day"; //$NON-NLS-1$
        } else {
            // Example: dayOfMonth "1,22" and dayOfWeek "1,6" give monthDays "1st, 22nd" and
            // weekDays "Mon, Sat", so the listing is "month on the 1st, 22nd and Mon, Sat".
            String monthDays = Arrays.stream(dayOfMonthField.getPattern().split(","))
                    .map(RecurringSchedule::formatOrdinal)
                    .collect(Collectors.joining(", ")); //$NON-NLS-1$

            String weekDays = Arrays.stream(dayOfWeekField.getPattern().split(","))
                    .filter(day -> DAY_NAMES.containsKey(day))
                    .map(day -> (String) DAY_NAMES.get(day))
                    .collect(Collectors.joining(", ")); //$NON-NLS-1$

            if (!monthDays.isEmpty() && !weekDays.isEmpty()) {
                listing = String.format(
                    "month on the %s and %s", //$NON-NLS-1$
                    monthDays.toLowerCase(),
                    weekDays
                );
            } else if (!monthDays.isEmpty()) {
                listing = String.format("month on the %s", monthDays.toLowerCase()); //$NON-NLS-1$
            } else if (!weekDays.isEmpty()) {
                listing = weekDays;
            } else {
                // With neither day list producing text, the whole description is empty and no time
                // is appended.
                return ""; //$NON-NLS-1$
            }
        }

        String hourminute;

        try {
            // Today's date in the schedule's zone supplies a concrete instant, so the zone shown
            // is the one in force now. For hour "9" and minute "30" this formats 09:30 today.
            ZonedDateTime time = Instant.now().atZone(getZone())
                    .withHour(Integer.parseInt(hourField.getPattern()))
                    .withMinute(Integer.parseInt(minuteField.getPattern()))
                    .truncatedTo(ChronoUnit.MINUTES);

            hourminute = formatTimeWithZone(time.toInstant());
        } catch (NumberFormatException e) {
            // Any non-integer hour or minute pattern, such as "*", lands here, and the raw
            // patterns are printed as "hour:minute" with the zone abbreviation.
            hourminute = String.format("%s:%s (%s)", hourField.getPattern(), minuteField.getPattern(), getZoneAbbreviation()); //$NON-NLS-1$
        }

        return String.format("%s at %s", listing, hourminute); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return String.format("every %s", describe()); //$NON-NLS-1$
    }

    /**
     * Keys are the strings "1" to "7", Monday first, matching day-of-week tokens as split in
     * describe.
     */
    private static Map DAY_NAMES = new ImmutableMap.Builder()
        .put("1", "Mon") //$NON-NLS-1$ //$NON-NLS-2$
        .put("2", "Tue") //$NON-NLS-1$ //$NON-NLS-2$
        .put("3", "Wed") //$NON-NLS-1$ //$NON-NLS-2$
        .put("4", "Thu") //$NON-NLS-1$ //$NON-NLS-2$
        .put("5", "Fri") //$NON-NLS-1$ //$NON-NLS-2$
        .put("6", "Sat") //$NON-NLS-1$ //$NON-NLS-2$
        .put("7", "Sun") //$NON-NLS-1$ //$NON-NLS-2$
        .build();

    /**
     * Examples: "11", "12" and "13" hit the tens check and get "th"; "21" gives "21st", "2" gives
     * "2nd", "3" gives "3rd" and "4" gives "4th". A token ending in 't' gets " day" appended
     * instead.
     */
    private static String formatOrdinal(String days) {
        if (Strings.isNullOrEmpty(days)) {
            return ""; //$NON-NLS-1$
        }

        if (days.length() > 1 && days.charAt(days.length() - 2) == '1') {
            return days + "th"; //$NON-NLS-1$
        }

        switch (days.charAt(days.length() - 1)) {
        case '1':
            return days + "st"; //$NON-NLS-1$
        case '2':
            return days + "nd"; //$NON-NLS-1$
        case '3':
            return days + "rd"; //$NON-NLS-1$
        case 't':
            return days + " day"; //$NON-NLS-1$
        default:
            return days + "th"; //$NON-NLS-1$
        }
    }

    public static final String TYPE_RECURRING = "recurring"; //$NON-NLS-1$

    @Override
    public boolean matchesTime(ZonedDateTime time) {
        // Example: day of month "15" and day of week "1" fire on the 15th and on every Monday, but
        // only at the minute both time fields accept.
        return (dayOfMonthField.matches(time) || dayOfWeekField.matches(time))
            && hourField.matches(time)
            && minuteField.matches(time);
    }

    @Override
    public Map toMap() {
        Map map = super.toMap();

        map.put("type", TYPE_RECURRING); //$NON-NLS-1$
        map.put("dayOfMonth", dayOfMonthField.getPattern()); //$NON-NLS-1$
        map.put("dayOfWeek", dayOfWeekField.getPattern()); //$NON-NLS-1$
        map.put("hour", hourField.getPattern()); //$NON-NLS-1$
        map.put("minute", minuteField.getPattern()); //$NON-NLS-1$

        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RecurringSchedule that = (RecurringSchedule) o;
        return dayOfMonthField.equals(that.dayOfMonthField) &&
                dayOfWeekField.equals(that.dayOfWeekField) &&
                hourField.equals(that.hourField) &&
                minuteField.equals(that.minuteField);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, plus the base-class hash, so equal
        // schedules hash alike.
        return Objects.hash(super.hashCode(), dayOfMonthField, dayOfWeekField, hourField, minuteField);
    }
}
