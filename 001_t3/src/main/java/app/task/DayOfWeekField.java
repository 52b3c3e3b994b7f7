/*
 * Day-of-week field of a schedule pattern. A date's value is its ISO number, from 1 for Monday to
 * 7 for Sunday, and a pattern value must be one of those numbers.
 */
package app.task;

import java.time.ZonedDateTime;

/**
 * Schedule pattern for the day of the week, with ISO values from 1 (Monday) to 7 (Sunday).
 */
public class DayOfWeekField extends SchedulePattern {

    public DayOfWeekField(final String pattern) {
        super(pattern);
    }

    @Override
    protected int getFieldValue(final ZonedDateTime d) {
        return d.getDayOfWeek().getValue();
    }

    @Override
    protected int toFieldValue(final ZonedDateTime d, final String value) {
        int day;
        try {
            // Names such as "Mon" and numbers outside 1 to 7 both end in IllegalArgumentException
            // quoting the value.
            day = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid day of week: \"" + value + '\"');
        }
        if (day < 1 || day > 7) {
            throw new IllegalArgumentException("invalid day of week: \"" + value + '\"');
        }
        return day;
    }
}
