/*
 * Writes a Date as a Ruby DateTime.iso8601 call on the date formatted by the shared DATE_FORMAT
 * and quoted; a non-Date entry fails the cast.
 */
package t3.utils.bson;

import java.util.Date;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class DateWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  DateWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    Date date = (Date) entry;
    append(out, "DateTime.iso8601(" + RubyValueWriter.quote(RubyValueWriter.DATE_FORMAT.format(date)) + ")");
  }
}
