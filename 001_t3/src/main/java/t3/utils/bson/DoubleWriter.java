/*
 * Writes a Double as a Ruby float. NaN and both infinities map to Float constants, since
 * Double.toString would print "NaN" or "Infinity".
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class DoubleWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  DoubleWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object value, StringBuilder out, ValueFormat format)
  {
    Double value2 = (Double) value;

    if (value2.isNaN())
    {
      append(out, "Float::NAN");
    }
    else
    if (value2.isInfinite())
    {
      append(out, value2 > 0 ? "Float::INFINITY" : "-Float::INFINITY");
    } else {
      append(out, value2.toString());
    }
  }
}
