/*
 * Renders a BSON Binary value as Ruby source that rebuilds it: the bytes become a list of hex
 * literals packed into a string by pack("C*"), and the subtype becomes a Ruby symbol. It registers
 * the "bson" import on the shared RubyValueWriter context. For a subtype that has no symbol of its
 * own, it asks that context to defer a trailing comment naming the raw subtype.
 */
package t3.utils.bson;

import java.io.StringWriter;

import org.bson.BsonBinarySubType;
import org.bson.types.Binary;

import t3.utils.TextUtils;
import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;

class BinaryWriter extends ValueWriterBase {

	final RubyValueWriter context;

	BinaryWriter(RubyValueWriter context) {
		this.context = context;
	}

	@Override
	public void write(Object value, StringBuilder sb, ValueFormat flags) {
		Binary bin = (Binary)value;
		context.addImport("bson");
		StringWriter text = new StringWriter();
		byte[] bytes = bin.getData();
		for(int i = 0; i < bytes.length; i++) {
			if(i > 0) text.write(", ");
			// Masking with 0xff widens the signed byte into the range 0 to 255, so a byte of -1 is
			// printed as 0xff, and every byte is padded to two hex digits.
			text.write(String.format("0x%02x", bytes[i] & 0xff));
		}
		String type;
		byte b = bin.getType();
		// Each known subtype byte maps to its own symbol, while the user-defined subtype maps to
		// :user.
		if (b == BsonBinarySubType.BINARY.getValue()) {
			type = ":generic";
		} else if(b == BsonBinarySubType.FUNCTION.getValue()) {
			type = ":function";
		} else if(b == BsonBinarySubType.OLD_BINARY.getValue()) {
			type = ":old";
		} else if(b == BsonBinarySubType.UUID_LEGACY.getValue()) {
			type = ":uuid_old";
		} else if(b == BsonBinarySubType.UUID_STANDARD.getValue()) {
			type = ":uuid";
		} else if(b == BsonBinarySubType.MD5.getValue()) {
			type = ":md5";
		} else if(b == BsonBinarySubType.USER_DEFINED.getValue()) {
			type = ":user";
		} else {
			// Unknown subtypes fall back to :user, with the actual subtype noted in a comment
			type = ":user";
			// The note is deferred through the context rather than appended to sb, so it lands as
			// a Ruby comment after the value's line instead of inside the expression.
			context.deferLine(" # " + TextUtils.describe(b));
		}
		append(sb, String.format("BSON::Binary.new([%s].pack(\"C*\"), %s)", text.toString(), type));
	}

}
