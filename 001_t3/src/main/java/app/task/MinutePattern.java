/*
 * A schedule pattern over the minute of the hour, 0 to 59. Range endpoints are parsed as plain
 * minute numbers. Unlike the base class, it accepts intervals, counted from the range start.
 */
package app.task;

import java.time.ZonedDateTime;
import java.util.function.Predicate;

public class MinutePattern extends SchedulePattern {

    public MinutePattern(final String pattern) {
        super(pattern);
    }

    /**
     * Steps are counted from the start minute modulo 60: for "10-50/15", minute 40 gives
     * (60+40-10)%60 = 30 and 30%15 = 0, so it matches, while minute 50 gives 40, which fails the
     * interval although it lies in the range.
     */
    @Override
    public Predicate<ZonedDateTime> createIntervalPredicate(final String from, final String interval) {
        final int startValue = from != null ? parseMinute(from) : 0;
        final int intervalValue = Integer.valueOf(interval);

        return d -> {
            final int adaptedCurrentValue = (60 + getFieldValue(d) - startValue) % 60;
            return adaptedCurrentValue % intervalValue == 0;
        };
    }

    @Override
    protected int getFieldValue(final ZonedDateTime d) {
        return d.getMinute();
    }

    @Override
    protected int toFieldValue(final ZonedDateTime d, final String value) {
        return parseMinute(value);
    }

    /**
     * Accepts only integers from 0 to 59; both kinds of bad input throw an
     * IllegalArgumentException naming the value.
     */
    private int parseMinute(final String minute) {
        int value;
        try {
            value = Integer.valueOf(minute);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid minute: \"" + minute + '\"');
        }
        if (value < 0 || value > 59) {
            throw new IllegalArgumentException("invalid minute: \"" + minute + '\"');
        }
        return value;
    }

}
