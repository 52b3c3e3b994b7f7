/*
 * Converts SQL Server column values to Instants. Formatted strings, timestamps and dates are read
 * as UTC wall-clock time, while a DateTimeOffset applies its own stored offset. Unsupported types
 * and null give an empty Optional.
 */
package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

import microsoft.sql.DateTimeOffset;
import t3.veltavio.schema.Value;

class MssqlInstantConverter implements ConnectionContext {

  @Override
  public Optional toInstant(Value value) {
    Object input = value.getValue();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    Instant output;
    if (input instanceof String) {
      try {
        // Text must start in yyyy-MM-dd HH:mm:ss.SSS form; anything else returns empty rather than
        // throwing.
        output = dateFormat.parse((String) input).toInstant();
      } catch (ParseException e) {
        return Optional.empty();
      }
    } else if (input instanceof Timestamp) {
      output = ((Timestamp) input).toLocalDateTime().toInstant(ZoneOffset.UTC);
    } else if (input instanceof Date) {
      // Midnight of the stored date in UTC, so 2020-01-02 becomes 2020-01-02T00:00:00Z whatever
      // the JVM zone.
      output = ((Date) input).toLocalDate().atStartOfDay().toInstant(ZoneOffset.UTC);
    } else if (input instanceof DateTimeOffset) {
      // The stored offset is applied, so 10:00+02:00 becomes 08:00Z, unlike the cases above.
      output = ((DateTimeOffset) input).getOffsetDateTime().toInstant();
    } else {
      return Optional.empty();
    }

    return Optional.of(output);
  }
}
