/*
 * Writes a Boolean value as the bare Ruby literal true or false, with no import needed.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class BooleanWriter extends ValueWriterBase {

	final RubyValueWriter context;

	BooleanWriter(RubyValueWriter context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Boolean b = (Boolean)value;
		append(sb, b ? "true" : "false");
	}

}
