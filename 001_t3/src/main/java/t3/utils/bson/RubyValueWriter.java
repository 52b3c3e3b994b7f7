package t3.utils.bson;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.CodePointTranslator;
import org.apache.commons.lang3.text.translate.JavaUnicodeEscaper;
import org.apache.commons.lang3.text.translate.LookupTranslator;
import org.bson.BsonDbPointer;
import org.bson.BsonNull;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.values.containers.ContainerAdapters;
import t3.utils.writer.TextFormatter;
import t3.utils.codegen.CodeWriterFacade;

class RubyValueWriter extends CodeWriterFacade {

	public RubyValueWriter(TextFormatter formatter) {
		init(formatter);
		register(ArrayList.class, new ArrayWriter(this, this,
				ContainerAdapters.forClass(ArrayList.class)));
		register(BasicDBList.class, new ArrayWriter(this, this,
				ContainerAdapters.forClass(BasicDBList.class)));
		register(BasicDBObject.class, new DocumentWriter(this, this,
				ContainerAdapters.forClass(BasicDBObject.class)));
		register(Document.class, new DocumentWriter(this, this,
				ContainerAdapters.forClass(Document.class)));
		register(Map.Entry.class, new MapEntryWriter(this, this));
		register(DBRef.class, new DbRefWriter(this, this));
		register(BsonDbPointer.class, new DbRefWriter(this, this));
		register(CodeWScope.class, new CodeWithScopeWriter(this, this));
		register(CodeWithScope.class, new CodeWithScopeWriter(this, this));
		register(Pattern.class, new RegexWriter(this, this));
		register(BsonRegularExpression.class, new RegexWriter(this, this));
		register(ObjectId.class, new ObjectIdWriter(this));
		register(Date.class, new DateWriter(this));
		register(BSONTimestamp.class, new TimestampWriter(this));
		register(BsonTimestamp.class, new TimestampWriter(this));
		register(Binary.class, new BinaryWriter(this));
		register(MaxKey.class, new MaxKeyWriter(this));
		register(MinKey.class, new MinKeyWriter(this));
		register(Symbol.class, new SymbolWriter(this));
		register(Decimal128.class,  new Decimal128Writer(this));
		register(Integer.class, new IntegerWriter(this));
		register(Long.class, new LongWriter(this));
		register(String.class, new StringValueWriter(this));
		register(Code.class, new CodeWriter(this));
		register(Double.class, new DoubleWriter(this));
		register(Boolean.class, new BooleanWriter(this));
		register(BsonNull.class, new NullWriter(this));
		register(null, new NullWriter(this));
	}

	// Plain identifiers can be written as Ruby symbols, anything else as a quoted string
	public static String toSymbolOrString(String text) {
		if(text.matches("^[A-Za-z_][A-Za-z0-9_]*$")) {
			return ":" + text;
		} else {
			return quote(text);
		}
	}

	private static final CharSequenceTranslator ESCAPER = new LookupTranslator(new String[][] {
		{"\"", "\\\""},
		{"\\", "\\\\"},
		{"#", "\\#"},
		{"\u0007", "\\a"},
		{"\b", "\\b"},
		{"\t", "\\t"},
		{"\n", "\\n"},
		{"\u000b", "\\v"},
		{"\f", "\\f"},
		{"\r", "\\r"},
		{"\u001b", "\\e"},
	})
	.with(new CodePointTranslator() {
		@Override
		public boolean translate(int codepoint, Writer out) throws IOException {
			if (codepoint <= 0xffff) {
				return false;
			}
			out.write("\\u{" + Integer.toHexString(codepoint) + "}");
			return true;
		}
	}, JavaUnicodeEscaper.outsideOf(32, 0x7f));

	public static String quote(String text) {
		
		return "\"" + ESCAPER.translate(text) + "\"";
	}

	static final SimpleDateFormat DATE_FORMAT =
		new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

}
