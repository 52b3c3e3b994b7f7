/*
 * Turns JDBC timestamp, date and time values into Instants; null or any other type yields an empty
 * Optional.
 */
package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;

import t3.veltavio.schema.Value;

/**
 * Returns {@link Instant} assuming {@link ZoneOffset#UTC} timezone.
 */
class JdbcInstantConverter implements ConnectionContext {

  @Override
  public Optional toInstant(Value value) {
    Object inputObject = value.getValue();
    if (inputObject == null) {
      return Optional.empty();
    }

    Instant output;
    if (inputObject instanceof Timestamp) {
      // Only a timestamp is read as UTC wall-clock time; the date and time cases below use their
      // raw epoch milliseconds unchanged.
      output = ((Timestamp) inputObject).toLocalDateTime().atOffset(ZoneOffset.UTC).toInstant();
    } else if (inputObject instanceof Date) {
      output = Instant.ofEpochMilli(((Date) inputObject).getTime());
    } else if (inputObject instanceof Time) {
      output = Instant.ofEpochMilli(((Time) inputObject).getTime());
    } else {
      return Optional.empty();
    }

    return Optional.of(output);
  }
}
