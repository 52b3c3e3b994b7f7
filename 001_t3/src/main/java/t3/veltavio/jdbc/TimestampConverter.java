package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.veltavio.schema.Value;

/**
 * Converts timestamp and date values to instant values.
 */
class TimestampConverter implements ConnectionContext {

    /**
     * Convert timestamp to instant values, reading the local date-time
     * as UTC.
     *
     * @param value the value to process
     * @return an optional with the mapped value
     */
    @Override
    public Optional toInstant(Value value) {
        Object obj = value.getValue();
        if (obj instanceof Timestamp) {
            // The wall-clock fields are read as UTC, not in the JVM zone. A timestamp showing
            // 10:00 becomes 10:00Z whatever the default zone.
            return Optional.of(((Timestamp)obj).toLocalDateTime()
                    .atOffset(ZoneOffset.UTC).toInstant());
        }
        if (obj instanceof Date) {
            // A DATE column's day starts at UTC midnight, likewise.
            return Optional.of(((Date)obj).toLocalDate().atStartOfDay(ZoneOffset.UTC).toInstant());
        }
        // Null values and values of other types both give an empty result.
        return Optional.empty();
    }

}
