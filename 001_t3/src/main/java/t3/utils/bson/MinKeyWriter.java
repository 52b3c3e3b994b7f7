/*
 * Writes the MinKey marker as the Ruby expression BSON::MinKey.new, ignores the value passed in,
 * and records the "bson" import it needs.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class MinKeyWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  MinKeyWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object value, StringBuilder out, ValueFormat format)
  {
    serializer.addImport("bson");
    append(out, "BSON::MinKey.new");
  }
}
