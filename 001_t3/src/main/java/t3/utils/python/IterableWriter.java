/*
 * Writes a document-like container either as a Python dict literal with one entry per indented
 * line or, in a sort clause, as a single-line list. Items come from the adapter, and each is
 * written through the base writer with the same flags.
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.values.containers.ContainerAdapter;
import t3.utils.bson2.containers.ContainerSpec;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codegen.ContainerCodeGen;

class IterableWriter extends ContainerCodeGen {

	final PythonContext context;

	public IterableWriter(PythonContext context, ValueWriter baseWriter,
					   ContainerAdapter adapter) {
		super(context, baseWriter, adapter);
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		ContainerSpec container = adapt(value);
		if(flags == ValueFormat.SORT_CLAUSE) {
			// Sort specifications are written as a list of (key, direction) tuples
			append(sb, "[");
			// Spaces pad only a non-empty list, so an empty sort gives [] and a one-item sort
			// gives [ item ].
			if (container.size() > 0) {
				append(sb, " ");
			}
			int count = 0;
			for (Object item : container) {
				writeValue(item, sb, flags);
				count++;
				// The count check puts a separator only between items, never after the last one.
				if (count < container.size()) {
					append(sb, ", ");
				}
			}
			if (container.size() > 0) {
				append(sb, " ");
			}
			append(sb, "]");
		} else {
			append(sb, "{");
			// An empty container stays on one line as {}. Otherwise the indent rises before the
			// first entry and falls before the closing brace, so the brace lines up with the
			// opening line.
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
			append(sb, "}");
		}
	}
}
