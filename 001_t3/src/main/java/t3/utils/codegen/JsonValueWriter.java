package t3.utils.codegen;

import t3.utils.ValueFormat;
import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.printer.writers.ValueWriterBase;
import t3.utils.export.ExportFormat;
import t3.utils.writer.TextFormatter;

/**
 * Writes values as JSON text of one export format (for example the mongo shell syntax) through the
 * code writer, so that the lines of multi-line values are indented like the code around them.
 */
public class JsonValueWriter extends ValueWriterBase {

	private final DocumentFactory factory;

	public JsonValueWriter(TextFormatter formatter, ExportFormat format) {
		init(formatter);
		// The factory is built once, so every value this writer prints uses the same export
		// format.
		this.factory = new DocumentFactory(format, true);
	}

	@Override
	public void write(Object value, StringBuilder out, ValueFormat format) {
		// Only the text of the result is kept; it goes through append so multi-line values take
		// the code writer's indentation.
		append(out, factory.format(value, format).text);
	}
}
