/*
 * Parses any value's text form as a UTC yyyy-MM-dd HH:mm:ss.SSS time, first padding or trimming
 * its fractional seconds to three digits so values with other precisions still parse. Null or
 * unparsable text gives an empty Optional.
 */
package t3.veltavio.jdbc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import t3.veltavio.schema.Value;

class RegexInstantConverter implements ConnectionContext {

  /**
   * Matches text with exactly one dot followed only by digits to the end, capturing those digits.
   */
  private Pattern fractionPattern = Pattern.compile("^[^.]+[.]([0-9]*)$");

  @Override
  public Optional toInstant(Value value) {
    Object input = value.getValue();
    if (input == null) {
      return Optional.empty();
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

    Instant output;
    try {
      String strVal = input.toString();
      Matcher fractionMatcher = fractionPattern.matcher(strVal);
      if (fractionMatcher.find()) {
        // normalize the fractional seconds to exactly three digits
        int length = fractionMatcher.group(1).length();
        if (length < 3) {
          // Example: "2020-01-02 03:04:05.7" gains two zeros to read .700, and "2020-01-02
          // 03:04:05.123456" loses its last three digits to read .123.
          strVal += StringUtils.repeat("0", 3 - length);
        } else if (length > 3) {
          strVal = strVal.substring(0, strVal.length() - length + 3);
        }

      }
      // Text without a dot cannot match the format's literal dot and ends as an empty Optional.
      output = dateFormat.parse(strVal).toInstant();
    } catch (ParseException e) {
      return Optional.empty();
    }
    return Optional.of(output);
  }
}
