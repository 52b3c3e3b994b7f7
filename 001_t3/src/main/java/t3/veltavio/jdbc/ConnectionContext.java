package t3.veltavio.jdbc;

import java.time.Instant;
import java.util.Optional;

import t3.veltavio.schema.Value;

/**
 * Reads date and time values the way the connected database delivers them.
 */
public interface ConnectionContext {

    /**
     * @return the value as an Instant, or empty when it is null or no date/time value
     */
    Optional<Instant> toInstant(Value value);
}
