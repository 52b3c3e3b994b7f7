/*
 * Renders a container value as a bracketed Ruby array literal. Each element goes through the
 * inherited writeValue on its own indented line, with commas between elements. The indent level is
 * state on the base class, so every increase here is paired with a decrease.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.codegen.ContainerCodeGen;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.values.containers.ContainerAdapter;
import t3.utils.bson2.containers.ContainerSpec;

class ArrayWriter extends ContainerCodeGen
{
  final RubyValueWriter serializer;

  public ArrayWriter(RubyValueWriter serializer, ValueWriter format, ContainerAdapter adapter)
  {
    super(serializer, format, adapter);
    this.serializer = serializer;
  }

  @Override
  public void write(Object o, StringBuilder out, ValueFormat format)
  {
    ContainerSpec spec = adapt(o);

    append(out, "[");

    // An empty container prints "[]" with no line breaks and no change to the indent.
    if (spec.size() > 0)
    {
      increaseIndent();
      serializer.startNewLine(out);
    }

    int count = 0;
    for (Object value : spec)
    {
      writeValue(value, out, format);
      // Only elements before the last get a comma: with three elements, counts 1 and 2 get one and
      // count 3 does not.
      if (++count < spec.size())
      {
        append(out, ",");
        serializer.startNewLine(out);
      }
    }
    if (spec.size() > 0)
    {
      decreaseIndent();
      serializer.startNewLine(out);
    }
    append(out, "]");
  }
}
