package t3.utils.bson2.printer.writers;

import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.writer.TextFormatter;

/**
 * Base of the value writers. Text goes through the formatter the writer was initialised with, so
 * the formatter can track lines and indentation; without one it is appended as it is.
 */
public abstract class ValueWriterBase implements ValueWriter {

	/**
	 * Null until init is called. Until then the helpers append text as it is and ignore indent
	 * changes.
	 */
	private TextFormatter formatter;

	public void init(TextFormatter formatter) {
		this.formatter = formatter;
	}

	public TextFormatter getFormatter() {
		return formatter;
	}

	protected void append(StringBuilder out, String text) {
		if (formatter != null) {
			formatter.appendTo(out, text);
		} else {
			out.append(text);
		}
	}

	/**
	 * Must be paired with decreaseIndent, or every later line stays indented.
	 */
	protected void increaseIndent() {
		if (formatter != null) {
			formatter.increaseIndent();
		}
	}

	protected void decreaseIndent() {
		if (formatter != null) {
			formatter.decreaseIndent();
		}
	}
}
