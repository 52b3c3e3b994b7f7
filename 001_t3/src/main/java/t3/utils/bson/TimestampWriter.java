/*
 * Writes either a BSONTimestamp or a BsonTimestamp as a BSON::Timestamp.new(time, increment) call.
 * For example, time 1500000000 with increment 3 becomes BSON::Timestamp.new(1500000000, 3).
 */
package t3.utils.bson;

import org.bson.BsonTimestamp;
import org.bson.types.BSONTimestamp;
import org.pmw.tinylog.Logger;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class TimestampWriter extends ValueWriterBase {

	final RubyValueWriter context;

	TimestampWriter(RubyValueWriter context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		int inc, ts;
		if(value instanceof BSONTimestamp) {
			BSONTimestamp t = (BSONTimestamp)value;
			ts = t.getTime();
			inc = t.getInc();
		} else if (value instanceof BsonTimestamp) {
			BsonTimestamp t = (BsonTimestamp)value;
			ts = t.getTime();
			inc = t.getInc();
		} else {
			// Any other type logs a warning and writes nothing, and the "bson" import is not added
			// for it.
			Logger.warn("Invalid timestamp serialization: " + value);
			return;
		}
		context.addImport("bson");
		append(sb, "BSON::Timestamp.new(" + ts + ", " + inc + ")");
	}

}
