/*
 * Writes one pair as "key => value". toSymbolOrString turns the key into a Ruby symbol or quoted
 * string. The value goes through writeValue, so nested containers recurse.
 */
package t3.utils.bson;

import java.util.Map;

import t3.utils.ValueFormat;
import t3.utils.codegen.ValueCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * Serializer for a map entry, i.e. (key, value) pair.
 */
class MapEntryWriter extends ValueCodeGen
{
  final RubyValueWriter serializer;

  public MapEntryWriter(RubyValueWriter serializer, ValueWriter serializeMethod)
  {
    super(serializer, serializeMethod);
    this.serializer = serializer;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    // The cast is unchecked, so a non-String key only fails when getKey is assigned to a String
    // below.
    final Map.Entry<String, Object> e = (Map.Entry<String, Object>)entry;

    // Key
    String key = e.getKey();
    String typeAndKey = RubyValueWriter.toSymbolOrString(key);

    append(out, typeAndKey);
    append(out, " => ");

    // Value
    writeValue(e.getValue(), out, format);
  }
}
