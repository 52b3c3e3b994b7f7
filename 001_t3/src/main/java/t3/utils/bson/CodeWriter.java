/*
 * Writes a BSON Code value as a BSON::Code.new call, with the Ruby-escaped, quoted source on its
 * own indented line, and registers the "bson" import.
 */
package t3.utils.bson;

import org.bson.types.Code;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class CodeWriter extends ValueWriterBase {

	final RubyValueWriter context;

	CodeWriter(RubyValueWriter context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Code code = (Code)value;
		context.addImport("bson");
		append(sb, "BSON::Code.new(");
		increaseIndent();		
		context.startNewLine(sb);
		append(sb, RubyValueWriter.quote(code.getCode()) + "");
		// The indent is lowered before the second line break so that the closing parenthesis lines
		// up with the line that opened the call.
		decreaseIndent();
		context.startNewLine(sb);
		append(sb, ")");
	}

}
