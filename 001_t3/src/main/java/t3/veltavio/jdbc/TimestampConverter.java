package t3.veltavio.jdbc;

import java.sql.Timestamp;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.veltavio.schema.Value;

/**
 * Converts timestamp value to instant values.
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
        // Null values and non-timestamp values both give an empty result.
        return Optional.empty();
    }

}
