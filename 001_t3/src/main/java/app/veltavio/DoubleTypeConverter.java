/*
 * Converts values to double: numbers go through doubleValue, strings are parsed, and booleans
 * become 1 or 0. Dates come back as Long milliseconds, not a Double.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

class DoubleTypeConverter extends ValueConverter {

  @Override
  public Object convertDate(Date date) {
    // A null date gives 0L.
    return date != null ? date.getTime() : 0L;
  }

  @Override
  public Object convertInteger(Integer value) {
    return value.doubleValue();
  }

  @Override
  public Object convertLong(Long value) {
    return value.doubleValue();
  }

  @Override
  public Object convertBoolean(Boolean value) {
    return (value != null && value ? 1 : 0);
  }

  @Override
  public Object convertDouble(Double value) {
    return value;
  }

  @Override
  public Object convertString(String value) {
    // Null or empty text gives Integer 0 rather than 0.0.
    if (Strings.isNullOrEmpty(value)) {
      return 0;
    }
    try {
      // Double.parseDouble also accepts forms such as "1e3" or "NaN"; any text it rejects falls
      // back to the base class.
      return Double.parseDouble(value);
    } catch (Exception ex) {
      // do nothing
    }
    return super.convertString(value);
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return value.doubleValue();
  }
}
