package app.task;

import java.time.ZonedDateTime;

/**
 * Schedule pattern for the day of the month, with values from 1 to 31; "Last" stands for the last
 * day of the month in question.
 */
public class DayOfMonthField extends SchedulePattern {

    public DayOfMonthField(final String pattern) {
        super(pattern);
    }

    @Override
    protected int getFieldValue(final ZonedDateTime d) {
        return d.getDayOfMonth();
    }

    @Override
    protected int toFieldValue(final ZonedDateTime d, final String value) {
        // "Last" in any letter case resolves against the given date, so it yields 28 to 31, for
        // example 30 in April.
        if ("last".equalsIgnoreCase(value)) {
            return d.toLocalDate().lengthOfMonth();
        }
        int day;
        try {
            // Whitespace and non-digits are rejected and reported as an IllegalArgumentException
            // with the raw value.
            day = Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid day of month: \"" + value + '\"');
        }
        // 31 passes this check even for a month with fewer days.
        if (day < 1 || day > 31) {
            throw new IllegalArgumentException("invalid day of month: \"" + value + '\"');
        }
        return day;
    }
}
