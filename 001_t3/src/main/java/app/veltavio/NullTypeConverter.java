/*
 * Overrides the string, boolean, byte-array, date, double, integer, JSON, long and decimal
 * conversions so that each returns null whatever its input.
 */
package app.veltavio;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.Date;

class NullTypeConverter extends ValueConverter {

  @Override
  public Object convertString(String value) {
    // The input is ignored entirely, so even a non-empty string gives null.
    return null;
  }

  @Override
  public Object convertBoolean(Boolean value) {
    return null;
  }

  @Override
  public Object convertBytes(byte[] value) {
    return null;
  }

  @Override
  public Object convertDate(Date date) {
    return null;
  }

  @Override
  public Object convertDouble(Double value) {
    return null;
  }

  @Override
  public Object convertInteger(Integer value) {
    return null;
  }

  @Override
  public Object convertJson(JsonElement value) {
    return null;
  }

  @Override
  public Object convertLong(Long value) {
    return null;
  }

  @Override
  public Object convertDecimal(BigDecimal value) {
    return null;
  }
}
