/*
 * Writes a BSON Symbol through toSymbolOrString, the same helper used for hash keys, so it comes
 * out as a Ruby symbol or a quoted string.
 */
package t3.utils.bson;

import org.bson.types.Symbol;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class SymbolWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  SymbolWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    append(out, RubyValueWriter.toSymbolOrString(((Symbol) entry).getSymbol()));
  }
}
