/*
 * Writes a String through the context's quoteKey, the same quoting that EntryWriter applies to
 * dict keys.
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class TextWriter extends ValueWriterBase {

	final PythonContext context;

	TextWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		String s = (String)value;
		append(sb, context.quoteKey(s));
	}

}
