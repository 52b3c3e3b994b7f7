package t3.utils.python;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

import t3.utils.ValueFormat;
import t3.utils.bson2.printer.writers.ValueWriterBase;
import t3.utils.codegen.CodeWriterFacade;
import t3.utils.values.containers.ContainerAdapters;
import t3.utils.writer.TextFormatter;

/**
 * Writes values as Python (PyMongo) literals. It registers one writer per value type and gives
 * them the quoting rules and the imports of the generated script.
 */
public class PythonContext extends CodeWriterFacade {

	/** Dates with milliseconds and the numeric zone offset, which DatetimeWriter splits off. */
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

	public PythonContext(TextFormatter formatter) {
		init(formatter);
		register(ArrayList.class, new ListWriter(this, this, ContainerAdapters.forClass(ArrayList.class)));
		register(BasicDBList.class, new ListWriter(this, this, ContainerAdapters.forClass(BasicDBList.class)));
		register(BasicDBObject.class, new IterableWriter(this, this, ContainerAdapters.forClass(BasicDBObject.class)));
		register(Document.class, new IterableWriter(this, this, ContainerAdapters.forClass(Document.class)));
		register(Map.Entry.class, new EntryWriter(this, this));
		register(DBRef.class, new DbRefWriter(this, this));
		register(BsonDbPointer.class, new DbRefWriter(this, this));
		register(Pattern.class, new RegexWriter(this));
		register(BsonRegularExpression.class, new RegexWriter(this));
		register(ObjectId.class, new ObjectIdWriter(this));
		register(Date.class, new DatetimeWriter(this));
		register(MaxKey.class, new MaxKeyWriter(this));
		register(MinKey.class, new MinKeyWriter(this));
		register(Decimal128.class, new Decimal128Writer(this));
		register(Integer.class, new IntegerWriter(this));
		register(Long.class, new Int64Writer(this));
		register(Double.class, new DoubleWriter(this));
		register(String.class, new TextWriter(this));
		register(Boolean.class, new ValueWriterBase() {
			@Override
			public void write(Object value, StringBuilder sb, ValueFormat flags) {
				append(sb, ((Boolean) value) ? "True" : "False");
			}
		});
		register(null, new ValueWriterBase() {
			@Override
			public void write(Object value, StringBuilder sb, ValueFormat flags) {
				append(sb, "None");
			}
		});
	}

	/** A double-quoted Python string literal. */
	public String quote(String text) {
		return "\"" + escape(text) + "\"";
	}

	/** Escapes per code point; characters beyond U+FFFF use the \U form. */
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		text.codePoints().forEach(cp -> {
			if (cp > 0xFFFF) {
				sb.append(String.format("\\U%08X", cp));
			} else {
				sb.append(StringEscapeUtils.escapeJava(new String(Character.toChars(cp))));
			}
		});
		return sb.toString();
	}

	/** A string literal for keys and text values; text outside ASCII gets the u"" prefix. */
	public String quoteKey(String text) {
		boolean ascii = text.chars().allMatch(c -> c < 0x80);
		return (ascii ? "" : "u") + quote(text);
	}
}
