/*
 * Writes MaxKey() whatever value it is given, and adds the bson.max_key import that call needs.
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class MaxKeyWriter extends ValueWriterBase {

	final PythonContext context;

	MaxKeyWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		context.addImport("bson.max_key.MaxKey");
		append(sb, "MaxKey()");
	}

}
