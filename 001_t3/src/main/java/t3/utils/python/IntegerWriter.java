/*
 * Writes an Integer as its plain decimal text, which Python reads as an int with no import.
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class IntegerWriter extends ValueWriterBase {

	final PythonContext context;

	IntegerWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Integer x = (Integer)value;
		append(sb, x.toString());
	}

}
