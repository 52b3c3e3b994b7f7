/*
 * Writes a Double as a Python number. NaN and the infinities are spelled float("nan"),
 * float("inf") and float("-inf"), since Python has no bare literals for them.
 */
package t3.utils.python;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class DoubleWriter extends ValueWriterBase {

	final PythonContext context;

	DoubleWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Double d = (Double)value;
		// In a sort clause the value is truncated to an int direction, so -1.0 is written as -1.
		if(flags == ValueFormat.SORT_CLAUSE) {
			append(sb, String.format("%d", d.intValue()));
		} else {
			if (d.isNaN()) {
				append(sb, "float(\"nan\")");
			} else if (d.isInfinite()) {
				append(sb, "float(\"" + (d > 0 ? "inf" : "-inf") + "\")");
			} else {
				append(sb, d.toString());
			}
		}
	}
	
}
