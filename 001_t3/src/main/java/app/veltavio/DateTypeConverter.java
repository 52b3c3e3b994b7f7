/*
 * Converts values to java.util.Date: a Date passes through unchanged, Integer or Long values count
 * milliseconds since the epoch, and strings use the base-class handling.
 */
package app.veltavio;

import java.util.Date;

class DateTypeConverter extends ValueConverter {

  @Override
  public Object convertDate(Date value) {
    return value;
  }

  @Override
  public Object convertInteger(Integer value) {
    // As milliseconds, an Integer reaches only about 24.8 days from the epoch.
    return convertDate(new Date(value));
  }

  @Override
  public Object convertLong(Long value) {
    return convertDate(new Date(value));
  }

  @Override
  public Object convertString(String value) {
    return super.convertString(value);
  }
}
