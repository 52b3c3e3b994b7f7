/*
 * Converts values to int: longs, doubles and decimals are cut down with intValue, strings are
 * parsed as base-10, and booleans become 1 or 0.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class IntegerTypeConverter extends ValueConverter {

  @Override
  public Object convertDate(Date date) {
    // Both branches promote to long, so a date and also a null date come back as a Long, not an
    // Integer.
    return date != null ? date.getTime() : 0;
  }

  @Override
  public Object convertInteger(Integer value) {
    return value;
  }

  @Override
  public Object convertLong(Long value) {
    // intValue keeps only the low 32 bits, so 4294967297L becomes 1.
    return value.intValue();
  }

  @Override
  public Object convertBoolean(Boolean value) {
    return (value != null && value ? 1 : 0);
  }

  @Override
  public Object convertDouble(Double value) {
    // Truncates toward zero and clamps at the int range, so 2.9 gives 2 and 1e10 gives
    // Integer.MAX_VALUE.
    return value.intValue();
  }

  @Override
  public Object convertString(String value) {
    if (Strings.isNullOrEmpty(value)) {
      return 0;
    }
    try {
      // Text such as "2.5" or a number beyond the int range is rejected and falls back to the base
      // class.
      return Integer.parseInt(value);
    } catch (Exception ex) {
      // do nothing
    }
    return super.convertString(value);
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return value.intValue();
  }
}
