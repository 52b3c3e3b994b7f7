/*
 * Converts values to long: ints widen, doubles and decimals narrow with longValue, strings are
 * parsed as base-10, and booleans become Integer 1 or 0.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class LongTypeConverter extends ValueConverter {

  @Override
  public Object convertDate(Date date) {
    // Both branches promote to long, so a null date returns Long 0.
    return date != null ? date.getTime() : 0;
  }

  @Override
  public Object convertInteger(Integer value) {
    return value.longValue();
  }

  @Override
  public Object convertLong(Long value) {
    return value;
  }

  @Override
  public Object convertBoolean(Boolean value) {
    return (value != null && value ? 1 : 0);
  }

  @Override
  public Object convertDouble(Double value) {
    // Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
    return value.longValue();
  }

  @Override
  public Object convertString(String value) {
    if (Strings.isNullOrEmpty(value)) {
      // Null or empty text yields Integer 0, not Long 0.
      return 0;
    }
    try {
      // Text with a decimal point or a value beyond the long range is rejected and falls back to
      // the base class.
      return Long.parseLong(value);
    } catch (Exception ex) {
      // do nothing
    }
    return super.convertString(value);
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return value.longValue();
  }
}
