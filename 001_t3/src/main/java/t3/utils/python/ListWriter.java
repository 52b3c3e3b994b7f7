/*
 * Writes a list-like container as a Python list literal with one item per indented line and commas
 * between items. For example, [1, 2] becomes the lines "[", "    1,", "    2" and "]".
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.values.containers.ContainerAdapter;
import t3.utils.bson2.containers.ContainerSpec;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codegen.ContainerCodeGen;

class ListWriter extends ContainerCodeGen {

	final PythonContext context;

	public ListWriter(PythonContext context, ValueWriter baseWriter, 
					   ContainerAdapter adapter) {
		super(context, baseWriter, adapter);
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		ContainerSpec container = adapt(value);
		append(sb, "[");
		// An empty list stays as [] with no line break, and the indent is raised only here and
		// lowered only in the matching check below, so the two always stay paired.
		if(container.size() > 0) {
			increaseIndent();
			context.startNewLine(sb);
		}
		int count = 0;
		for(Object item : container) {
			writeValue(item, sb, flags);
			count++;
			if(count < container.size()) {
				append(sb, ",");
				context.startNewLine(sb);
			}
		}
		if(container.size() > 0) {
			decreaseIndent();
			context.startNewLine(sb);
		}
		append(sb, "]");
	}

}
