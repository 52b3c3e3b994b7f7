/*
 * Writes a Java Pattern or a BsonRegularExpression as a Python Regex(pattern[, options]) call. The
 * options argument is left out when the option string is empty, and any other type logs a warning
 * and writes nothing.
 */
package t3.utils.python;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import t3.utils.FlagCodec;
import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class RegexWriter extends ValueWriterBase {

	final PythonContext context;

	RegexWriter(PythonContext context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		String pattern, options;
		if(value instanceof Pattern) {
			Pattern p = (Pattern)value;
			pattern = p.pattern();
			// Java flag bits become option letters through FlagCodec and are then sorted so their
			// order is stable, for example "mi" becomes "im".
			char[] opts = FlagCodec.toFlagString(p.flags()).toCharArray();
			Arrays.sort(opts);
			options = new String(opts);
		} else if (value instanceof BsonRegularExpression) {
			BsonRegularExpression r = (BsonRegularExpression)value;
			pattern = r.getPattern();
			options = r.getOptions();
		} else {
			Logger.warn("Invalid Regex serialization: " + value);
			return;
		}
		context.addImport("bson.regex.Regex");
		append(sb, "Regex(" + context.quoteKey(pattern) + (options.isEmpty() 
				   ? "" : ", " + context.quote(options)) + ")");
	}

}
