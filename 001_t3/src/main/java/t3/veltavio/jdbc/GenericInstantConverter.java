/*
 * Reads a column value as an Instant, treating wall-clock times as UTC. Strings must start in
 * yyyy-MM-dd HH:mm:ss.SSS form, JDBC timestamps and dates are also read, and any other type, null
 * included, gives an empty Optional.
 */
package t3.veltavio.jdbc;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Optional;
import java.util.TimeZone;

import t3.veltavio.schema.Value;

public class GenericInstantConverter implements ConnectionContext {

  @Override
  public Optional toInstant(Value value) {
    Object input = value.getValue();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    Instant output;
    if (input instanceof String) {
      try {
        // Parsing starts at the beginning of the text, so "2020-01-02 03:04:05.678" gives
        // 03:04:05.678Z, while text without the milliseconds part fails and returns empty.
        output = dateFormat.parse((String) input).toInstant();
      } catch (ParseException e) {
        return Optional.empty();
      }
    } else if (input instanceof Timestamp) {
      // The timestamp's local fields are kept and labelled UTC, so the JVM time zone does not
      // shift the result.
      output = ((Timestamp) input).toLocalDateTime().atZone(ZoneOffset.UTC).toInstant();
    } else if (input instanceof Date) {
      String dateString = input.toString(); // ISO form yyyy-MM-dd
      // Going through the text keeps the calendar date as stored, so 2020-01-02 becomes
      // 2020-01-02T00:00:00Z.
      LocalDate date = LocalDate.parse(dateString);
      output = date.atStartOfDay(ZoneOffset.UTC).toInstant();
    } else {
      return Optional.empty();
    }
    return Optional.of(output);
  }
}
