/*
 * Writes the MaxKey marker as the Ruby expression BSON::MaxKey.new, ignores the value passed in,
 * and records the "bson" import it needs.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class MaxKeyWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  MaxKeyWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object value, StringBuilder out, ValueFormat format)
  {
    serializer.addImport("bson");
    append(out, "BSON::MaxKey.new");
  }
}
