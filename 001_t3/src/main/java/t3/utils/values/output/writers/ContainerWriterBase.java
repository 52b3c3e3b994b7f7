package t3.utils.values.output.writers;

import java.util.HashMap;
import java.util.Map;

import t3.utils.ValueFormat;
import t3.utils.bson2.format.writer.ValueWriter;
import t3.utils.bson2.printer.writers.ValueWriterBase;
import t3.utils.writer.TextFormatter;

/**
 * A writer that hands each value to the writer registered for the value's class. A class without
 * its own writer uses the writer of its nearest superclass or interface; null values use the
 * writer registered for null.
 */
public abstract class ContainerWriterBase extends ValueWriterBase {

	/**
	 * Keyed by exact class; the null key holds the writer for null values.
	 */
	private final Map<Class<?>, ValueWriter> writers = new HashMap<>();

	/** Registers the writer for the class (null for null values) and gives it this formatter. */
	protected void register(Class<?> type, ValueWriter writer) {
		// The writer gets the current formatter at once; skipping this writer itself keeps its own
		// init from being re-entered.
		if (writer instanceof ValueWriterBase && writer != this) {
			((ValueWriterBase) writer).init(getFormatter());
		}
		writers.put(type, writer);
	}

	@Override
	public void init(TextFormatter formatter) {
		super.init(formatter);
		// Passing the new formatter to every registered writer also reaches writers registered
		// before init.
		for (ValueWriter writer : writers.values()) {
			if (writer instanceof ValueWriterBase && writer != this) {
				((ValueWriterBase) writer).init(formatter);
			}
		}
	}

	/** The writer for the value, or null when none is registered for its class. */
	protected ValueWriter findWriter(Object value) {
		if (value == null) {
			return writers.get(null);
		}
		return findWriter(value.getClass());
	}

	/**
	 * Lookup order: exact class, then each interface recursively in declaration order, then the
	 * superclass; the first hit wins. For an ArrayList, a List writer wins over an AbstractList
	 * writer.
	 */
	private ValueWriter findWriter(Class<?> type) {
		if (type == null) {
			return null;
		}
		ValueWriter writer = writers.get(type);
		if (writer != null) {
			return writer;
		}
		for (Class<?> iface : type.getInterfaces()) {
			writer = findWriter(iface);
			if (writer != null) {
				return writer;
			}
		}
		// Null after Object or for an interface, which ends the search.
		return findWriter(type.getSuperclass());
	}

	@Override
	public void write(Object value, StringBuilder out, ValueFormat format) {
		ValueWriter writer = findWriter(value);
		if (writer == null) {
			throw new IllegalArgumentException("No writer for values of " + value.getClass());
		}
		writer.write(value, out, format);
	}
}
