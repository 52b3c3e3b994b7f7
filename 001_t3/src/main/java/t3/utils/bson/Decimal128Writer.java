/*
 * Writes a Decimal128 as BSON::Decimal128.new with its string form quoted, so the value is passed
 * as decimal text rather than as a float literal. The "bson" import is recorded first.
 */
package t3.utils.bson;

import org.bson.types.Decimal128;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class Decimal128Writer extends ValueWriterBase
{
  final RubyValueWriter serializer;

  Decimal128Writer(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    Decimal128 entry2 = (Decimal128) entry;
    serializer.addImport("bson");
    append(out, "BSON::Decimal128.new(" + RubyValueWriter.quote(entry2.toString()) + ")");
  }
}
