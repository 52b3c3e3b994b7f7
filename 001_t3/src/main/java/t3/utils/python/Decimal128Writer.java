/*
 * Writes a Decimal128 as a Python Decimal128 call on its quoted string form, such as
 * Decimal128("1.10"), so the value never passes through a float. It also adds the import.
 */
package t3.utils.python;

import org.bson.types.Decimal128;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class Decimal128Writer extends ValueWriterBase {

	final PythonContext context;

	Decimal128Writer(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Decimal128 decimal = (Decimal128)value;
		context.addImport("bson.decimal128.Decimal128");
		append(sb, "Decimal128(" + context.quote(decimal.toString()) + ")");
	}

}
