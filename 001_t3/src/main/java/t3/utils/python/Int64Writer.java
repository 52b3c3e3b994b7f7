package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

/**
 * Writes a Long wrapped in Int64(...) so Python keeps it as a 64-bit BSON integer, and adds the
 * bson.int64 import.
 */
class Int64Writer extends ValueWriterBase {

	final PythonContext context;

	Int64Writer(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Long x = (Long)value;
		context.addImport("bson.int64.Int64");
		append(sb, "Int64(" + x.toString() + ")");
	}

}
