/*
 * Emits a BSON::CodeWithScope.new(...) Ruby call for either of two driver code-with-scope types.
 * The JavaScript becomes a quoted string and the scope a nested document. Both accepted types are
 * first reduced to the same code text and scope Document, so they share one emitting path.
 */
package t3.utils.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import t3.utils.ValueFormat;
import t3.utils.codegen.ValueCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;

/**
 * CodeWithScope entry type serializer
 */
class CodeWithScopeWriter extends ValueCodeGen
{
  final RubyValueWriter serializer;

  public CodeWithScopeWriter(RubyValueWriter serializer, ValueWriter serializeMethod)
  {
    super(serializer, serializeMethod);
    this.serializer = serializer;
  }

  @Override
  public void write(Object entry, StringBuilder out, ValueFormat format)
  {
    String js;
    Document scope;

    if (entry instanceof CodeWScope)
    {
      CodeWScope ent = (CodeWScope) entry;
      js = ent.getCode();
      // The scope is copied into a Document so that writeValue gets the same value type as in the
      // other branch.
      scope = new Document(ent.getScope().toMap());
    } else
    if (entry instanceof CodeWithScope)
    {
      CodeWithScope ent = (CodeWithScope) entry;
      js = ent.getCode();
      scope = ent.getScope();
    }
    else
    {
      // Any other type logs a warning and writes nothing, so the output is left unchanged.
      Logger.warn("Invalid CodeWScope serialization: " + entry);
      return;
    }

    // Records that the generated code needs the "bson" import before the BSON constant is used.
    serializer.addImport("bson");
    append(out, "BSON::CodeWithScope.new(");
    increaseIndent();
    serializer.startNewLine(out);
    append(out, RubyValueWriter.quote(js) + ",");
    serializer.startNewLine(out);
    writeValue(scope, out, format);
    decreaseIndent();
    serializer.startNewLine(out);
    append(out, ")");
  }
}
