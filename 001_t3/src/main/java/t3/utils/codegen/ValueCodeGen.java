/*
 * Base for value-writing code generators: it remembers the owning CodeWriterFacade and forwards
 * writeValue to the given ValueWriter with the caller's builder and format.
 */
package t3.utils.codegen;

import t3.utils.ValueFormat;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.bson2.printer.writers.ValueWriterBase;

public abstract class ValueCodeGen extends ValueWriterBase {
	private ValueWriter valueWriter;
	final CodeWriterFacade owner;
	public ValueCodeGen(CodeWriterFacade owner, ValueWriter valueWriter) {
		this.owner = owner;
		this.valueWriter = valueWriter;
	}
	protected void writeValue(Object value, StringBuilder builder, ValueFormat vf) { valueWriter.write(value, builder, vf); }
}
