/*
 * Renders a container as a Ruby hash literal in braces. Each element is written by writeValue on
 * its own indented line, with commas between elements. The indent is base class state, raised once
 * before the first element and lowered once after the last.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.codegen.ContainerCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.values.containers.ContainerAdapter;
import t3.utils.bson2.containers.ContainerSpec;

class DocumentWriter extends ContainerCodeGen
{
  final RubyValueWriter serializer;

  public DocumentWriter(RubyValueWriter serializer, ValueWriter vw, ContainerAdapter adapter)
  {
    super(serializer, vw, adapter);
    this.serializer = serializer;
  }

  @Override
  public void write(Object o, StringBuilder out, ValueFormat format)
  {
    ContainerSpec c = adapt(o);

    append(out, "{");
    // An empty container yields "{}" on one line and leaves the indent untouched.
    if (c.size() > 0)
    {
      increaseIndent();
      serializer.startNewLine(out);
    }
    int count = 0;
    for (Object value : c)
    {
      writeValue(value, out, format);
      // ++count runs before the comparison, so the last element gets no trailing comma.
      if (++count < c.size())
      {
        append(out, ",");
        serializer.startNewLine(out);
      }
    }
    if (c.size() > 0)
    {
      decreaseIndent();
      serializer.startNewLine(out);
    }
    append(out, "}");
  }
}
