/*
 * Parses a comma-separated schedule expression into predicates over ZonedDateTime and reports a
 * match when any of them holds. Each part is "*", one value or a from-to range, optionally
 * followed by "/interval", and becomes the AND of a range predicate and an interval predicate.
 * Subclasses pick the date field through getFieldValue, convert endpoints through toFieldValue and
 * may override createIntervalPredicate, which the base rejects. Equality and hashing use the
 * pattern string and the concrete class.
 */
package app.task;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SchedulePattern {
    /**
     * Regex patterns that check for a valid schedule pattern.
     */
    private static Pattern VALID_PATTERN = Pattern.compile("^([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?(,([A-Za-z0-9]+(\\-[A-Za-z0-9]+)?|\\*)(/[1-9][0-9]?)?)*$");
    private static Pattern RANGE_PATTERN = Pattern.compile("^((?<from>[A-Za-z0-9]+)(\\-(?<to>[A-Za-z0-9]+))?|\\*)(/(?<interval>[1-9][0-9]?))?$");

    /** The schedule pattern. */
    private final String pattern;

    /**
     * Filled once in the constructor, with one entry per comma-separated part in pattern order.
     */
    private final List<Predicate<ZonedDateTime>> predicates = new ArrayList<>();

    protected SchedulePattern(final String pattern) {
        this.pattern = pattern;

        // An empty pattern adds no predicates, so matches always returns false for it.
        if (pattern.isEmpty()) {
            return;
        }

        // The whole-pattern check rejects malformed input, such as empty parts in "1,,2" or
        // spaces, before any splitting.
        if (!VALID_PATTERN.matcher(pattern).matches()) {
            throw new IllegalArgumentException("invalid pattern: \"" + pattern + '\"');
        }

        // initialize predicates
        for (String range : pattern.split(",")) {
            final Predicate<ZonedDateTime> predicate = parseRange(range);

            // Test early to find invalid ranges
            ZonedDateTime currentTime = ZonedDateTime.now();
            // The result is discarded; endpoints are parsed only inside the predicates, so this
            // call makes an hour range like "25" throw now rather than at match time.
            predicate.test(currentTime);

            predicates.add(predicate);
        }
    }

    public String getPattern() {
        return pattern;
    }

    private Predicate<ZonedDateTime> parseRange(final String range) {
        final Matcher rangePattern = RANGE_PATTERN.matcher(range);

        if (!rangePattern.matches()) {
            throw new IllegalArgumentException("invalid range: \"" + range + '\"');
        }

        final String from = rangePattern.group("from");
        final String to = rangePattern.group("to");
        final String interval = rangePattern.group("interval");
        final Predicate<ZonedDateTime> rangePredicate;
        final Predicate<ZonedDateTime> intervalPredicate;

        if (from == null) { // '*'
            rangePredicate = d -> true;
        } else {
            rangePredicate = createRangePredicate(from, to);
        }
        if (interval == null) {
            intervalPredicate = d -> true;
        } else {
            intervalPredicate = createIntervalPredicate(from, interval);
        }
        return d -> rangePredicate.test(d) && intervalPredicate.test(d);
    }

    protected Predicate<ZonedDateTime> createRangePredicate(final String from, final String to) {
        if (to == null) { // '<from>'
            return d -> {
                final int currentValue = getFieldValue(d);
                // Endpoints are converted again on every test, and the conversion receives the
                // tested date.
                final int fromValue = toFieldValue(d, from);
                return currentValue == fromValue;
            };
        } else { // '<from>-<to>'
            return d -> {
                final int currentValue = getFieldValue(d);
                final int fromValue = toFieldValue(d, from);
                final int toValue = toFieldValue(d, to);
                // A reversed range wraps past the field's end: hours "22-2" match 22, 23, 0, 1 and
                // 2.
                if (fromValue <= toValue) { // forward
                    return fromValue <= currentValue && currentValue <= toValue;
                } else { // backward; overlapping of field borders
                    return fromValue <= currentValue || currentValue <= toValue;
                }
            };
        }
    }

    protected Predicate<ZonedDateTime> createIntervalPredicate(final String from, final String interval) {
        throw new IllegalArgumentException("interval is not supported");
    }

    protected abstract int getFieldValue(ZonedDateTime d);

    protected abstract int toFieldValue(ZonedDateTime d, final String value);

    /**
     * Parts are combined with OR: minutes "5,30" match minute 5 or minute 30.
     */
    public boolean matches(final ZonedDateTime date) {
        return predicates
                .stream()
                .anyMatch(p -> p.test(date));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes keeps an HourPattern and a MinutePattern with the same string unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SchedulePattern that = (SchedulePattern) o;
        return pattern.equals(that.pattern);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pattern);
    }
}
