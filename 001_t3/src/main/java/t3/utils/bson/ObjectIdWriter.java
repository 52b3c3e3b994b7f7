/*
 * Writes an ObjectId as BSON::ObjectId.from_string with its hex string quoted, so the generated
 * Ruby rebuilds the same id. The "bson" import is recorded before the text is appended.
 */
package t3.utils.bson;

import org.bson.types.ObjectId;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Object ID entry type serializer
 */
class ObjectIdWriter extends ValueWriterBase
{
  final RubyValueWriter serializer;

  ObjectIdWriter(RubyValueWriter f)
  {
    serializer = f;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    ObjectId oid = (ObjectId) entry;
    serializer.addImport("bson");
    append(out, String.format("BSON::ObjectId.from_string(%s)", RubyValueWriter.quote(oid.toHexString())));
  }
}
