/*
 * Writes a String as a Ruby string literal using the shared quote helper; any non-String value
 * fails the cast.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class StringValueWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  StringValueWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    append(out, RubyValueWriter.quote((String) entry));
  }
}
