/*
 * Writes Ruby nil; RubyValueWriter registers this writer both for BsonNull and for the null class
 * key.
 */
package t3.utils.bson;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class NullWriter extends ValueWriterBase {

	final RubyValueWriter context;

	NullWriter(RubyValueWriter context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		append(sb, "nil");
	}

}
