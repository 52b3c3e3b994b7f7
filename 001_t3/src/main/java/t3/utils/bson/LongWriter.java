/*
 * Writes a Long in decimal via toString, valid Ruby integer syntax at any long magnitude; non-Long
 * entries fail the cast.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class LongWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  LongWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    append(out, ((Long) entry).toString());
  }
}
