/*
 * Converts values toward BSON Decimal128. Integers, longs, decimals and parsable strings become
 * Decimal128, while dates, booleans and doubles come back as plain Java numbers.
 */
package app.veltavio;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Decimal128;

class Decimal128TypeConverter extends ValueConverter {

  @Override
  public Object convertDate(Date date) {
    // A null date maps to 0L, the epoch in milliseconds.
    return date != null ? date.getTime() : 0L;
  }

  @Override
  public Object convertInteger(Integer value) {
    return new Decimal128(value);
  }

  @Override
  public Object convertLong(Long value) {
    return new Decimal128(value);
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
    // Null or empty text yields Integer 0, not a Decimal128.
    if (Strings.isNullOrEmpty(value)) {
      return 0;
    }

    // Text that BigDecimal rejects, such as "abc", is not an error here and falls through to the
    // base-class string handling.
    try {
      return new Decimal128(new BigDecimal(value));
    } catch (Exception ex) {
      // do nothing
    }

    return super.convertString(value);
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return new Decimal128(value);
  }
}
