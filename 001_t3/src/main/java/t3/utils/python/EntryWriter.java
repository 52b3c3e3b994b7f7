/*
 * Writes one map entry as a Python dict pair "key: value" or, in a sort clause, as a tuple such as
 * ("age", -1). The key is quoted by the context's quoteKey, and the value goes back through the
 * base writer with the same flags.
 */
package t3.utils.python;

import java.util.Map;

import t3.utils.ValueFormat;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.codegen.ValueCodeGen;

class EntryWriter extends ValueCodeGen {

	final PythonContext context;

	public EntryWriter(PythonContext context, ValueWriter baseWriter) {
		super(context, baseWriter);
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Map.Entry<String, Object> e = (Map.Entry<String, Object>)value;
		if (flags == ValueFormat.SORT_CLAUSE) {
			append(sb, "(" + context.quoteKey(e.getKey()) + ", ");
			writeValue(e.getValue(), sb, flags);
			append(sb, ")");
		} else {
			append(sb, context.quoteKey(e.getKey()));
			append(sb, ": ");
			writeValue(e.getValue(), sb, flags);
		}
	}

}
