package t3.utils.bson2.format.writer;

import t3.utils.ValueFormat;

/**
 * Writes one value as text into a builder.
 */
public interface ValueWriter {

	/**
	 * Appends to out rather than returning text, so nested values share one builder.
	 */
	void write(Object value, StringBuilder out, ValueFormat format);
}
