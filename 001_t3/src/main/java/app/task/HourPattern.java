/*
 * A schedule pattern over the hour of day, 0 to 23. Range endpoints are parsed as plain hour
 * numbers. It supports intervals, which the base class rejects.
 */
package app.task;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

public class HourPattern extends SchedulePattern {

    public HourPattern(final String pattern) {
        super(pattern);
    }

    /**
     * The interval counts from the range start and wraps at 24: for "22/3" the start is 22, and
     * hour 1 gives (24+1-22)%24 = 3 and 3%3 = 0, so it matches. With "*" the start is 0.
     */
    @Override
    public Predicate<ZonedDateTime> createIntervalPredicate(final String from, final String interval) {
        final int startValue = from != null ? parseHour(from) : 0;
        final int intervalValue = Integer.valueOf(interval);

        return d -> {
            final int adaptedCurrentValue = (24 + getFieldValue(d) - startValue) % 24;
            return adaptedCurrentValue % intervalValue == 0;
        };
    }

    @Override
    protected int getFieldValue(ZonedDateTime d) {
        return d.getHour();
    }

    @Override
    protected int toFieldValue(ZonedDateTime d, final String value) {
        return parseHour(value);
    }

    /**
     * Accepts only integers from 0 to 23; a parse failure and an out-of-range value both become an
     * IllegalArgumentException with the same message.
     */
    private int parseHour(final String hour) {
        int value;
        try {
            value = Integer.valueOf(hour);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid hour: \"" + hour + '\"');
        }
        if (value < 0 || value > 23) {
            throw new IllegalArgumentException("invalid hour: \"" + hour + '\"');
        }
        return value;
    }
}
