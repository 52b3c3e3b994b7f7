/*
 * Writes MinKey() whatever value it is given, and adds the bson.min_key import that call needs.
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class MinKeyWriter extends ValueWriterBase {

	final PythonContext context;

	MinKeyWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		context.addImport("bson.min_key.MinKey");
		append(sb, "MinKey()");
	}

}
