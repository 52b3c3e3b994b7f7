/*
 * Parses MongoDB shell-style extended JSON into the app's document tree of RootDocument,
 * CollectionItem, ArrayValue and DocumentField nodes, and turns shell constructors such as
 * ObjectId, ISODate, NumberLong, BinData, the UUID forms, DBRef, Timestamp, CodeWScope and /regex/
 * literals into BSON values. Each public entry resets the scanner, places the cursor and hands off
 * to parseElements. parseElements walks the text with a stack of ParseContext frames rather than
 * by recursion: an opening brace or bracket pushes a frame, the matching closer pops it, and
 * scalar values attach to the frame on top. The cursor state and the stack are instance fields
 * shared by every method, so one instance handles one parse at a time. Errors are
 * DocumentParseExceptions carrying an offset plus a 1-based line and column; the partial-parse
 * entries report an error at end of input as an incomplete result instead.
 */
package t3.utils.json.mongo;

import com.google.common.io.BaseEncoding;
import com.mongodb.DBRef;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonBinarySubType;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.FlagCodec;
import t3.utils.TextUtils;
import app.utils.document.ArrayValue;
import app.utils.document.CollectionItem;
import app.utils.document.CompositeField;
import app.utils.document.RootDocument;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.json.DateParser;
import t3.utils.json.DocumentParseException;
import t3.utils.json.Token;
import t3.utils.bson2.BsonConverter;
import t3.utils.bson2.ByteTransform;
import t3.utils.bson2.ParserUuidCodec;

/**
 * The cursor fields used throughout (input, pos, line, lineStart, quote, the comment flags) and
 * helpers such as advance, skipWhitespace, atEnd, parseString, parseArguments and the date readers
 * are not declared here, so they come from DateParser or its ancestors; this class adds the
 * container stack and the extended-JSON value grammar.
 */
public class ExtendedJsonParser extends DateParser {

	/**
	 * Anchored at both ends, so only exactly 24 hex digits of either case pass; ObjectId("...")
	 * arguments are checked against it before the ObjectId constructor sees them.
	 */
	private static final Pattern OBJECT_ID_PATTERN = Pattern.compile("^[0-9a-fA-F]{24}$");
	/**
	 * Static, so one codec serves every parser instance; it turns the hex text of the UUID
	 * literals into bytes.
	 */
	private static final ParserUuidCodec uuidCodec = new ParserUuidCodec();
	/**
	 * Holds ParseContext frames, and the top frame is the object or array being filled. The stack
	 * depth at the moment a root is opened is where parseElements stops, which lets nested parses
	 * for DBRef ids and CodeWScope scopes reuse this same stack.
	 */
	private final Deque containerStack = new ArrayDeque();
	/**
	 * Set from the lenient argument of each public entry before parsing starts.
	 */
	private boolean lenient;

	/**
	 * Resetting here means pos starts at -1 and the stack starts empty even before the first
	 * parse.
	 */
	public ExtendedJsonParser() {
		reset();
	}

	/**
	 * Parses a text that must hold exactly one object. Blank text is rejected before anything
	 * else. Once the root closes, checkTrailing rejects leftover non-blank characters or a
	 * container that is still open. Reported columns are pos - lineStart + 1 and lines are line +
	 * 1, both 1-based. The final reset drops the input and the stack so nothing outlives the call.
	 */
	public RootDocument parseDocument(String text, boolean lenient) throws DocumentParseException {
		reset();
		this.lenient = lenient;
		if (TextUtils.isBlank(text))
			throw new DocumentParseException("Blank json input, please insert proper json", pos, line + 1, pos - lineStart + 1);
		input = text;
		RootDocument doc = parseObjectRoot();
		checkTrailing();
		reset();
		return doc;
	}

	/**
	 * Parses a json object starting at the given position.
	 * Returns the position after the object together with the object,
	 * or -1 and null when the input ends before the object is complete.
	 */
	public Pair parseDocumentAt(String s, int startPos, boolean lenient) throws DocumentParseException {

		reset();
		pos = startPos;
		input = s;
		// The cursor is moved back by one, so pos points at the character before startPos.
		// parseObjectStart clamps -1 to 0 and skips a single leading '[' or ',', which lets the
		// caller place the cursor just after a separator inside a list of objects.
		pos--;
		this.lenient = lenient;
		RootDocument doc;
		// throwUnclosed turns a frame still open after parseElements into an error, so an object
		// cut short by the end of the text lands in the handler below.
		try {
			doc = parseObjectStart();
			throwUnclosed();
		} catch (DocumentParseException pe) {
			// An error raised with the cursor at the end of the input means the text stopped
			// mid-object, which becomes the -1/null result; an error anywhere else is a real
			// syntax error and propagates.
			if (atEnd())
				return new Pair(-1, null);
			throw pe;
		}

		int newpos = 0;
		// A null document means parseObjectStart found ']', so the whole string is reported as
		// consumed. Otherwise pos is already past the closing '}' and past the whitespace after
		// it, because parseElements skips whitespace before it notices that the root frame is
		// gone.
		if (doc == null)
			newpos = s.length();
		else
			newpos = pos;
		reset();
		return new Pair(newpos, doc);
	}

	/**
	 * Parses a json array with the given key starting at the given position.
	 */
	public ArrayValue parseArray(String s, int startPos, String id, boolean lenient) throws DocumentParseException {
		// parseArrayChecked does not reset, which parseArrayAt relies on to read pos afterwards;
		// this wrapper resets instead. A null result means the input ended before the array
		// closed.
		ArrayValue arr = parseArrayChecked(s, startPos, id, lenient);
		reset();
		return arr;
	}

	/**
	 * Puts the cursor one before startPos and builds the array through parseArrayRoot. As in
	 * parseDocumentAt, an error raised at end of input counts as an incomplete array and gives
	 * null, while other errors propagate.
	 */
	private ArrayValue parseArrayChecked(String s, int startPos, String id, boolean lenient) throws DocumentParseException {
		reset();
		pos = startPos;
		input = s;
		pos--;
		this.lenient = lenient;
		
		ArrayValue arr;
		try {
			arr = parseArrayRoot(id);
			throwUnclosed();
		} catch (DocumentParseException pe) {
			if (atEnd())
				return null;
			throw pe;
		}
		return arr;
	}
	
	/**
	 * Returns -1 if not an array
	 */
	public Pair parseArrayAt(String s, int startPos, boolean lenient) throws DocumentParseException {
		ArrayValue arrval;
		reset();
		pos = startPos;
		input = s;
		pos--;
		this.lenient = lenient;

		try {
			// The empty key reflects that the returned array is not attached to any parent field.
			arrval = parseArrayChecked(s, startPos, "", lenient);
			throwUnclosed();
		} catch (DocumentParseException pe) {
			if (atEnd())
				return new Pair(-1, null);
			throw pe;
		}

		int newpos = 0;
		// Both incomplete cases end as -1: a null from parseArrayChecked and an end-of-input error
		// caught above. On success pos is just past the closing ']' and any whitespace after it.
		if (arrval == null)
			newpos = -1;
		else
			newpos = pos;
		reset();
		return new Pair(newpos, arrval);
	}

	/**
	 * Uses a throwaway parser, so no instance's state is touched. The read starts at offset 0, and
	 * parseTimestampLiteral skips the first nine characters, the length of "Timestamp", without
	 * checking them, so source is expected to begin with that word. Any exception, a parse error
	 * included, gives null.
	 */
	public static BsonTimestamp parseTimestamp(String source) {
		ExtendedJsonParser reader = new ExtendedJsonParser();
		reader.pos = 0;
		reader.input = source;
		try {
			return reader.parseTimestampLiteral();
		} catch (Exception e) {
			return null;
		}
	}

	
	//--- This is the core part
	
	private RootDocument parseObjectStart() throws DocumentParseException {
		// When startPos was 0, the caller's decrement left pos at -1, so it is clamped before
		// reading.
		if (pos < 0)
			pos = 0;
		if (atEnd())
			throw new DocumentParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
		// Only a single '[' or ',' is stepped over. It sits just before the caller's startPos, so
		// a caller can point just past a list opener or separator.
		final char start = input.charAt(pos);
		if (start == '[')
			advance();
		if (start == ',')
			advance();
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
		final char curr = input.charAt(pos);
		// A ']' here means the list of objects has ended; the null return tells parseDocumentAt to
		// report the whole string as consumed.
		if (curr == ']')
			return null; //an empty array
		
		if (curr != '{')
			throw new DocumentParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
		// The depth before the push is the level at which parseElements stops, which happens once
		// this root's '}' pops its frame.
		final int objectLvl = containerStack.size();
		final RootDocument doc = new RootDocument();
		// The root frame has no parent (null schema), so an ObjectBuilder result for the finished
		// root never replaces anything.
		containerStack.push(new ParseContext(doc, null));
		advance();
		parseElements(objectLvl);
		return doc;
	}

	/**
	 * Consumes one token per pass against the frame on top of containerStack. Inside parseField, a
	 * '{' or '[' value pushes a frame; '}' and ']' pop it; ',' raises the frame's index; any other
	 * start is a value, keyed by parseKey in objects and by item count in arrays. Each value
	 * raises count. With both counters starting equal, {"a":1 "b":2} fails because b makes count
	 * exceed index + 1, and [1,,2] fails because the second comma makes index exceed count. The
	 * loop stops when the stack falls back to depth c or the input runs out.
	 */
	private void parseElements(final int c) throws DocumentParseException {
		while (!atEnd()) {
			skipWhitespace();
			if (atEnd() || containerStack.size() <= c)
				break;
			final char curr = input.charAt(pos);
			if (curr == '}') {  //object end
				// The frame is popped before its type is checked, so a '}' that tries to close an
				// array is rejected here.
				final ParseContext frame = (ParseContext) containerStack.pop();
				frame.markDone();
				if (!(frame.document instanceof CollectionItem))
					throw new DocumentParseException("Unexpected '}'", pos, line + 1, pos - lineStart + 1);
				
				// ObjectBuilder.parseField may turn a finished object into a single field of
				// another kind. When it does, that field takes the object's slot in the parent
				// stored as schema: through replace in an object, or through removal and insertion
				// at the same index in an array, so item order is kept.
				DocumentField field = ObjectBuilder.parseField((CollectionItem) frame.document);
				if (field != null && frame.schema != null) {
					if (frame.schema instanceof CollectionItem) {
						((CollectionItem) frame.schema).replace(frame.document, field);
					} else if (frame.schema instanceof ArrayValue) {
						ArrayValue array = (ArrayValue) frame.schema;
						int index = array.indexOf(frame.document);
						array.removeAt(index);
						array.insertElement(index, field);
					}					
				}

				advance();
				continue;
			}
			if (curr == ']') {  //array end
				// The type is checked before popping, so when ']' does not match an array the
				// stack is left untouched.
				final ParseContext frame = currentContainer();
				if (!FieldType.ARRAY.equals(frame.document.getFieldType()))
					throw new DocumentParseException("Unexpected ']'", pos, line + 1, pos - lineStart + 1);
				((ParseContext) containerStack.pop()).markDone();
				advance();
				continue;
			}
			if (curr == ',') { //continue
				final ParseContext frame = currentContainer();
				frame.index++;
				// A comma with no value since the previous comma, or before the first value,
				// pushes index above count.
				if (frame.index > frame.count)
					throw new DocumentParseException("Extra comma", pos, line + 1, pos - lineStart + 1);
				advance();
				continue;
			}
			final ParseContext frame = currentContainer();
			final FieldType lastContainerType = frame.document.getFieldType();
			if (FieldType.OBJECT.equals(lastContainerType) || FieldType.DOCUMENT.equals(lastContainerType)) {
				frame.count++;
				// A value is only accepted when a comma has been seen since the previous value;
				// two values back to back push count two above index.
				if (frame.count > frame.index + 1)
					throw new DocumentParseException("Unexpected character (missing a comma?)", pos, line + 1, pos - lineStart + 1);
				final String id = parseKey();
				final CollectionItem obj = (CollectionItem) frame.document;
				final DocumentField field = parseField(frame, id);
				obj.addField(field);
				continue;
			}
			if (FieldType.ARRAY.equals(lastContainerType)) {
				frame.count++;
				if (frame.count > frame.index + 1)
					throw new DocumentParseException("Unexpected character (missing a comma?)", pos, line + 1, pos - lineStart + 1);
				final ArrayValue arr = (ArrayValue) frame.document;
				// Array items are keyed by position: the third item gets key "2" because two items
				// are already present.
				final String id = String.valueOf(arr.getItems().size());
				final DocumentField field = parseField(frame, id);
				arr.addElement(field);
				continue;
			}
			// Reached only when the top frame is neither an object, a document nor an array.
			throw new DocumentParseException("Illegal state", pos, line + 1, pos - lineStart + 1);
		}
	}
	
	/**
	 * Opens a root array with the given key and fills it through parseElements. pos is clamped
	 * from -1 to 0, and whitespace is skipped when the current character is not '['. Only
	 * whitespace to the end gives null, any other character is an error (worded like the object
	 * one), and a '[' at the very end is reported as unclosed right away.
	 */
	private ArrayValue parseArrayRoot(String key) throws DocumentParseException {
		if (pos < 0)
			pos = 0;
		
		if (atEnd() || !(input.charAt(pos) == '['))
			skipWhitespace();
		if (atEnd())
			return null;

		if (input.charAt(pos) != '[')
			throw new DocumentParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
		final int objectLvl = containerStack.size();
		final ArrayValue arr = new ArrayValue(key);
		containerStack.push(new ParseContext(arr, null));
		advance();
		if (atEnd())
			throw new DocumentParseException("Expecting a closing '}'", pos, line + 1, pos - lineStart + 1);
		parseElements(objectLvl);
		return arr;
	}
	
	/**
	 * Object counterpart of parseArrayRoot, also called for DBRef ids and CodeWScope scopes, where
	 * outer frames may already sit on the stack. objectLvl is read from the current depth, so only
	 * this object's frames are consumed. Only whitespace to the end gives null, and a '{' as the
	 * last character is reported as unclosed.
	 */
	private RootDocument parseObjectRoot() throws DocumentParseException {
		if (pos < 0)
			pos = 0;

		if (!(input.charAt(pos) == '{'))
			skipWhitespace();
		if (atEnd())
			return null;

		if (input.charAt(pos) != '{')
			throw new DocumentParseException("Expecting an opening '{'", pos, line + 1, pos - lineStart + 1);
		final int objectLvl = containerStack.size();
		final RootDocument doc = new RootDocument();
		containerStack.push(new ParseContext(doc, null));
		advance();
		if (atEnd())
			throw new DocumentParseException("Expecting a closing '}'", pos, line + 1, pos - lineStart + 1);
		parseElements(objectLvl);
		return doc;
	}


	
	/**
	 * Reads the value for key id into frame's container. For '{' or '[' it creates an empty child,
	 * pushes a frame whose schema is the parent and returns the child at once; later passes of
	 * parseElements fill it. Any other value goes to parseValue, after an optional shell-style
	 * "new" and whitespace are skipped, as in new Date(...). The start offset, line and column
	 * base are captured first so a missing value is reported where it began. The local lineStart
	 * holds the line number and shadows the field, hence ExtendedJsonParser.this.lineStart.
	 * Trailing whitespace is consumed.
	 */
	private DocumentField parseField(final ParseContext frame, final String id) throws DocumentParseException {
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Failed to parse field with key '" + id + "'", pos, line + 1, pos - lineStart + 1);
		final int posStart = pos;
		final int lineStart = line;
		final int lineStartPos = ExtendedJsonParser.this.lineStart;
		final char curr = input.charAt(pos);
		
		DocumentField field;
		if (curr == '{') {
			advance();
			CollectionItem obj = new CollectionItem(frame.document, id);
			containerStack.push(new ParseContext(obj, (CompositeField) frame.document));
			field = obj;
		} else if (curr == '[') {
			advance();
			ArrayValue arr = new ArrayValue(id);
			containerStack.push(new ParseContext(arr, (CompositeField) frame.document));
			field = arr;
		} else {
			if (input.startsWith("new", pos)) {
				pos += "new".length();
				skipWhitespace();
				if (atEnd())
					throw new DocumentParseException("Unexpected end of JSON text", input.length(), line + 1, pos - ExtendedJsonParser.this.lineStart + 1);
			}
			field = parseValue(frame, id);
		}
		
		if (field == null)
			throw new DocumentParseException("Key without a value detected", posStart, lineStart + 1, posStart - lineStartPos + 1);
		skipWhitespace();
		return field;
	}


	/**
	 * Picks a value reader from the text at pos and returns a DocumentField whose parent is
	 * frame.document, or null when nothing matches. Constructors are matched by case-sensitive
	 * prefix, while true, false, null, nan and the infinity forms are matched on a lowercased
	 * 20-character peek, so TRUE is a boolean. MinKey() and MaxKey() are tried before their bare
	 * forms so the parentheses are consumed. The signed infinity literals come before the generic
	 * number branch. A StackOverflowError from deeply nested CodeWScope scopes becomes a parse
	 * error.
	 */
	private DocumentField parseValue(final ParseContext frame, String id) throws DocumentParseException {
		DocumentField field = null;

		final char curr = input.charAt(pos);
		final String peekString = input.substring(pos, Math.min(input.length(), pos + 20)).toLowerCase();

		if (curr == '"' || curr == '\'')
			field = new DocumentField(frame.document, id, FieldType.STRING, parseString());
		else if (input.startsWith("NumberInt", pos))
			field = new DocumentField(frame.document, id, FieldType.NUMBER_INT, parseNumberInt());
		else if (input.startsWith("NumberLong", pos))
			field = new DocumentField(frame.document, id, FieldType.NUMBER_LONG, parseNumberLong());
		else if (input .startsWith("NumberDecimal", pos))
			field = new DocumentField(frame.document, id, FieldType.NUMBER_DECIMAL, parseNumberDecimal());
		else if (input.startsWith("ObjectId", pos))
			field = new DocumentField(frame.document, id, FieldType.OBJECT_ID, parseObjectIdLiteral());
		else if (input.startsWith("ISODate", pos))
			field = new DocumentField(frame.document, id, FieldType.DATE, parseIsoDate());
		else if (input.startsWith("Date", pos))
			field = new DocumentField(frame.document, id, FieldType.DATE, parseDate());
		else if (input.startsWith("LUUID", pos))
			field = new DocumentField(frame.document, id, FieldType.BINARY, parseLuuidLiteral());
		else if (input.startsWith("CSUUID", pos))
			field = new DocumentField(frame.document, id, FieldType.BINARY, parseCsuuidLiteral());
		else if (input.startsWith("JUUID", pos))
			field = new DocumentField(frame.document, id, FieldType.BINARY, parseJuuidLiteral());
		else if (input.startsWith("PYUUID", pos))
			field = new DocumentField(frame.document, id, FieldType.BINARY, parsePyuuidLiteral());
		else if (input.startsWith("UUID", pos))
			field = new DocumentField(frame.document, id, FieldType.BINARY, parseUuidLiteral());
		else if (peekString.startsWith("true")) {
			pos += "true".length();
			field = new DocumentField(frame.document, id, FieldType.BOOLEAN, true);
		} else if (peekString.startsWith("false")) {
			pos += "false".length();
			field = new DocumentField(frame.document, id, FieldType.BOOLEAN, false);
		} else if (peekString.startsWith("null")) {
			pos += "null".length();
			field = new DocumentField(frame.document, id, FieldType.NULL, null);
		} else if (peekString.startsWith("nan")) {
			pos += "nan".length();
			field = new DocumentField(frame.document, id, FieldType.NUMBER, Double.NaN);
		} else if (peekString.startsWith("infinity")) {
			pos += "infinity".length();
			field = new DocumentField(frame.document, id, FieldType.NUMBER, Double.POSITIVE_INFINITY);
		} else if (peekString.startsWith("+infinity")) {
			pos += "+infinity".length();
			field = new DocumentField(frame.document, id, FieldType.NUMBER, Double.POSITIVE_INFINITY);
		} else if (peekString.startsWith("-infinity")) {
			pos += "-infinity".length();
			field = new DocumentField(frame.document, id, FieldType.NUMBER, Double.NEGATIVE_INFINITY);
		} else if (input.startsWith("MinKey()", pos)) {
			pos += "MinKey()".length();
			field = new DocumentField(frame.document, id, FieldType.MIN_KEY, new MinKey());
		} else if (input.startsWith("MinKey", pos)) {
			pos += "MinKey".length();
			field = new DocumentField(frame.document, id, FieldType.MIN_KEY, new MinKey());
		} else if (input.startsWith("MaxKey()", pos)) {
			pos += "MaxKey()".length();
			field = new DocumentField(frame.document, id, FieldType.MAX_KEY, new MaxKey());
		} else if (input.startsWith("MaxKey", pos)) {
			pos += "MaxKey".length();
			field = new DocumentField(frame.document, id, FieldType.MAX_KEY, new MaxKey());
		} else if (input.startsWith("function", pos))
			field = new DocumentField(frame.document, id, FieldType.CODE, new Code(parseFunction()));
		else if (input.startsWith("Timestamp", pos))
			field = new DocumentField(frame.document, id, FieldType.TIMESTAMP, parseTimestampLiteral());
		else if (input.startsWith("Symbol", pos))
			field = new DocumentField(frame.document, id, FieldType.SYMBOL, parseSymbolLiteral());
		else if (input.startsWith("DBRef", pos))
			field = new DocumentField(frame.document, id, FieldType.DBREF, parseDbRefLiteral());
		else if (input.startsWith("BinData", pos))
			field = new DocumentField(frame.document, id, FieldType.BINARY, parseBinDataLiteral());
		else if (input.startsWith("HexData", pos))
			field = new DocumentField(frame.document, id, FieldType.BINARY, parseHexDataLiteral());
		else if (input.startsWith("undefined", pos)) {
				pos += "undefined".length();
				field = new DocumentField(frame.document, id, FieldType.UNDEFINED, new BsonUndefined());
		} else if (input.startsWith("CodeWScope", pos)) {
			try {
				field = new DocumentField(frame.document, id, FieldType.CODE_WITH_SCOPE, parseCodeWithScopeLiteral());
			} catch (StackOverflowError e) {
				throw new DocumentParseException("Scope too complex", pos, line + 1, pos - lineStart + 1);
			}
		} else if (curr == '/')
			field = new DocumentField(frame.document, id, FieldType.REGEX, parseRegexLiteral());
		else if (isNumberChar(curr))
			field = new DocumentField(frame.document, id, FieldType.NUMBER, parseNumber());

		return field;
	}

	/**
	 * Runs after a whole-document parse. With the stack empty, everything from pos on must be
	 * blank, so {} x fails as an orphan character; with frames still open, throwUnclosed names the
	 * missing closer.
	 */
	private void checkTrailing() throws DocumentParseException {
		if (containerStack.isEmpty()) {
			if (pos < 0 || pos >= input.length())
				return;
			final String rest = input.substring(pos);
			if (!TextUtils.isBlank(rest))
				throw new DocumentParseException("Orphan character detected", pos, line + 1, pos - lineStart + 1);
		}
		throwUnclosed();
	}
	
	/**
	 * Returns quietly when every frame was closed. Otherwise the top frame's type picks the
	 * message: '}' for objects and documents, ']' for arrays, and a generic message for any other
	 * type.
	 */
	private void throwUnclosed() throws DocumentParseException {
		if (containerStack.isEmpty())
			return;
		final FieldType lastContainerType = currentContainer().document.getFieldType();
		if (FieldType.OBJECT.equals(lastContainerType) || FieldType.DOCUMENT.equals(lastContainerType)) {
			throw new DocumentParseException("Expecting a closing '}'", pos, line + 1, pos - lineStart + 1);
		}
		if (FieldType.ARRAY.equals(lastContainerType)) {
			throw new DocumentParseException("Expecting a closing ']'", pos, line + 1, pos - lineStart + 1);
		}
		throw new DocumentParseException("Could not extract values", pos, line + 1, pos - lineStart + 1);
	}
	
	//--


	private ParseContext currentContainer() throws DocumentParseException {
		// Every read of the top frame goes through here, so an empty stack surfaces as a parse
		// error rather than a null frame.
		if (containerStack.isEmpty())
			throw new DocumentParseException("Orphan character", pos, line + 1, pos - lineStart + 1);
		return (ParseContext) containerStack.peek();
	}
	
	/**
	 * Clears the stack and the inherited scanner state: no open quote, no comment in progress,
	 * comment skipping on, no input, line counters at zero and pos at -1, which is why the root
	 * readers clamp pos to 0.
	 */
	private void reset() {
		containerStack.clear();
		quote = 0;
		inLineComment = false;
		inBlockComment = false;
		skipComments = true;
		input = null;
		pos = -1;
		line = 0;
		lineStart = 0;
	}
	
	//-- individual parse

	private ObjectId parseObjectIdLiteral() throws DocumentParseException {
		// The caller has already matched the keyword, so its length is skipped without checking it
		// again.
		pos += "ObjectId".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Expecting a '(' for ObjectId", pos, line + 1, pos - lineStart + 1);
		advance();
		// The argument start is saved so errors about the argument's kind or format point at it
		// rather than at the closing ')'.
		final int tempPos = pos;
		final int tempLine = line;
		final int tempStart = lineStart;
		final List args = parseArguments();
		// ObjectId() with no argument yields a newly generated id.
		if (args.isEmpty())
			return new ObjectId();
		if (args.size() > 1)
			throw new DocumentParseException("Too many parameters", pos - 1, line + 1, pos - lineStart + 1);
		// An unquoted token is refused even when it is 24 hex digits; only a quoted string passes.
		if (!((Token) args.get(0)).quoted)
			throw new DocumentParseException("Illegal ObjectId: argument should be a String", tempPos, tempLine + 1, tempPos - tempStart + 1);
		final String hex = ((Token) args.get(0)).text;
		if (!OBJECT_ID_PATTERN.matcher(hex).matches())
			throw new DocumentParseException("Illegal ObjectId: argument must be a 24 character hexadecimal string", tempPos, tempLine + 1, tempPos - tempStart + 1);
		return new ObjectId(hex);
	}
	
	// legacy uuid as binary subtype 3
	private Binary parseLuuidLiteral() throws DocumentParseException {
		pos += "LUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, this.line + 1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		final int tempPos = pos;
		final int tempLine = line;
		final int tempStart = lineStart;
		final List args = parseArguments();
		if (args.size() != 1)
			throw new DocumentParseException("Illegal number of arguments for LUUID", pos - 1, line + 1, pos - lineStart + 1);
		
		String hex = ((Token) args.get(0)).text;
		//let support both type of UUID
		if (hex.length() == 32 || hex.length() == 36) {
			try {
				// Only lengths 32 and 36 reach hexToBytes, the latter being the hyphenated
				// 8-4-4-4-12 layout. An IllegalArgumentException from it is swallowed, so control
				// falls to the common error below.
				byte[] bytes = uuidCodec.hexToBytes(hex);
				// The bytes keep the text's order and are stored under legacy subtype 3.
				return new Binary(BsonBinarySubType.UUID_LEGACY.getValue(), bytes);
			} catch (IllegalArgumentException e) {
			}
		}

		throw new DocumentParseException("LUUID must be 32-digit hex", tempPos, tempLine + 1, tempPos - tempStart + 1);
	}

	// C# byte order, binary subtype 3
	private Binary parseCsuuidLiteral() throws DocumentParseException {
		pos += "CSUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, this.line + 1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		final int tempPos = pos;
		final int tempLine = line;
		final int tempStart = lineStart;
		final List args = parseArguments();
		if (args.size() != 1)
			throw new DocumentParseException("Illegal number of arguments for CSUUID", pos - 1, line + 1, pos - lineStart + 1);
		
		String hex = ((Token) args.get(0)).text;
		if (hex.length() == 32 || hex.length() == 36) {
			try {
				byte[] bytes = uuidCodec.hexToBytes(hex);
				// swapCsharp's return value is ignored, so any reordering must happen in the array
				// itself before it is wrapped; the subtype stays 3, as with LUUID.
				ByteTransform.swapCsharp(bytes);
				return new Binary(BsonBinarySubType.UUID_LEGACY.getValue(), bytes);
			} catch (IllegalArgumentException e) {
			}
		}
		
		throw new DocumentParseException("CSUUID must be 32-digit hex", tempPos, tempLine + 1, tempPos - tempStart + 1);
	}


	// Java byte order, binary subtype 3
	private Binary parseJuuidLiteral() throws DocumentParseException {
		pos += "JUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, this.line + 1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		final int tempPos = pos;
		final int tempLine = line;
		final int tempStart = lineStart;
		final List args = parseArguments();
		if (args.size() != 1)
			throw new DocumentParseException("Illegal number of arguments for JUUID", pos - 1, line + 1, pos - lineStart + 1);
		
		String hex = ((Token) args.get(0)).text;
		if (hex.length() == 32 || hex.length() == 36) {
			try {
				byte[] bytes = uuidCodec.hexToBytes(hex);
				// As with CSUUID, the array is handed to swapJava and then wrapped as subtype 3.
				ByteTransform.swapJava(bytes);
				return new Binary(BsonBinarySubType.UUID_LEGACY.getValue(), bytes);
			} catch (IllegalArgumentException e) {
			}
		}
		
		throw new DocumentParseException("JUUID must be 32-digit hex", tempPos, tempLine + 1, tempPos - tempStart + 1);
	}
	
	// Python byte order, binary subtype 3
	private Binary parsePyuuidLiteral() throws DocumentParseException {
		pos += "PYUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, this.line + 1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		final int tempPos = pos;
		final int tempLine = line;
		final int tempStart = lineStart;
		final List args = parseArguments();
		if (args.size() != 1)
			throw new DocumentParseException("Illegal number of arguments for PYUUID", pos - 1, line + 1, pos - lineStart + 1);
		
		String hex = ((Token) args.get(0)).text;
		if (hex.length() == 32 || hex.length() == 36) {
			try {
				byte[] bytes = uuidCodec.hexToBytes(hex);
				// As with CSUUID, the array is handed to swapPython and then wrapped as subtype 3.
				ByteTransform.swapPython(bytes);
				return new Binary(BsonBinarySubType.UUID_LEGACY.getValue(), bytes);
			} catch (IllegalArgumentException e) {
			}
		}
		
		throw new DocumentParseException("PYUUID must be 32-digit hex", tempPos, tempLine + 1, tempPos - tempStart + 1);
	}
	
	// uuid standard as subtype 4
	private Binary parseUuidLiteral() throws DocumentParseException {
		pos += "UUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, this.line + 1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		final int tempPos = pos;
		final int tempLine = line;
		final int tempStart = lineStart;
		final List args = parseArguments();
		if (args.size() != 1)
			throw new DocumentParseException("Illegal number of arguments for UUID", pos - 1, line + 1, pos - lineStart + 1);

		String hex = ((Token) args.get(0)).text;
		// Unlike the legacy forms, a hexToBytes failure is reported at once, and the result
		// carries standard subtype 4.
		if (hex.length() == 32) {
			try {
				byte[] bytes = uuidCodec.hexToBytes(hex);
				return new Binary(BsonBinarySubType.UUID_STANDARD.getValue(), bytes);
			} catch (IllegalArgumentException e) {
			    throw new DocumentParseException("UUID must be 32-digit hex", tempPos, tempLine + 1, tempPos - tempStart + 1);
			}
		}
		//let support the new style
		if (hex.length() == 36) {
			try {
				byte[] bytes = uuidCodec.hexToBytes(hex);
				return new Binary(BsonBinarySubType.UUID_STANDARD.getValue(), bytes);
			} catch (IllegalArgumentException e) {
			    throw new DocumentParseException("UUID must be 32-digit hex", tempPos, tempLine + 1, tempPos - tempStart + 1);
			}
		}
		// Any other length, for example 30 characters, ends here.
		throw new DocumentParseException("UUID must be 32-digit hex", tempPos, tempLine + 1, tempPos - tempStart + 1);
	}

	private BsonTimestamp parseTimestampLiteral() throws DocumentParseException {
		pos += "Timestamp".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Expecting a '(' for Timestamp", pos, line + 1, pos - lineStart + 1);
		advance();
		final List args = parseArguments();
		// Timestamp() gives the zero timestamp from BsonTimestamp's no-argument constructor.
		if (args.isEmpty())
			return new BsonTimestamp();
		if (args.size() > 2)
			throw new DocumentParseException("Too many parameters", pos - 1, line + 1, pos - lineStart + 1);

		// Both parts go through Integer.parseInt, so each must fit in a signed int. Timestamp(5,
		// 2) gives time 5 and increment 2, and Timestamp(5) gives increment 0.
		int t = 0;
		try {
			t = Integer.parseInt(((Token) args.get(0)).text);
		} catch (NumberFormatException nfe) {
			throw new DocumentParseException("Bad number for Timestamp", pos - 1, line + 1, pos - lineStart + 1);
		}
		if (args.size() == 1)
			return new BsonTimestamp(t, 0);
		int i = 0;
		try {
			i = Integer.parseInt(((Token) args.get(1)).text);
		} catch (NumberFormatException nfe) {
			throw new DocumentParseException("Bad number for the inc component of the Timestamp", pos - 1, line + 1, pos - lineStart + 1);

		}
		return new BsonTimestamp(t, i);
	}

	private Symbol parseSymbolLiteral() throws DocumentParseException {
		pos += "Symbol".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Expecting a '(' for Symbol", pos, line + 1, pos - lineStart + 1);
		advance();
		// The position after '(' is kept so that input ending inside the parentheses is reported
		// there.
		int tempPos = pos;
		int tempLine = line;
		int tempStart = lineStart;
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Unterminated Symbol", tempPos, tempLine + 1, tempPos - tempStart + 1);
		// Only a double quote opens the symbol text, whereas plain string values also accept a
		// single quote.
		if (input.charAt(pos) != '"')
			throw new DocumentParseException("Missing opening \" for Symbol", pos, line + 1, pos - lineStart + 1);
		String symbol = parseString();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != ')')
			throw new DocumentParseException("Missing closing ')' for Symbol", pos, line + 1, pos - lineStart + 1);
		advance();
		return new Symbol(symbol);
	}

	private DBRef parseDbRefLiteral() throws DocumentParseException {
		pos += "DBRef".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of DBRef", pos, line + 1, pos - lineStart + 1);
		advance();
		// The first argument is the collection name and must be a quoted token.
		Token argToken = parseArgument();
		if (!argToken.quoted)
			throw new DocumentParseException("DBRef 1st parameter must be a string", pos, line + 1, pos - lineStart + 1);
		String ref = argToken.text;
		skipWhitespace();
		if (atEnd()) 
			throw new DocumentParseException("Unexpected end of JSON text", pos, line + 1, pos - lineStart + 1);
		if (input.charAt(pos) != ',')
			throw new DocumentParseException("Missing id field in DBRef", pos, line + 1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Expecting id value for DBRef", pos, line + 1, pos - lineStart + 1);
		final char id1 = input.charAt(pos);
		// An array id is refused before any parsing; ']' is included so a stray closing bracket is
		// caught too.
		if (id1 == '[' || id1 == ']')
			throw new DocumentParseException("The id value cannot be an array", pos, line + 1, pos - lineStart + 1);
		
		Object id = null;
		if (id1 == '{') {
			final int tempPos = pos;
			final int tempLine = line;
			final int tempStart = lineStart;
			try {
				final RootDocument document = parseObjectRoot();
				if (document == null) {
					id = new CollectionItem("");
				} else {
					final CollectionItem newRoot = new CollectionItem("");
					final Iterator iter = document.getFields().iterator();
					while (iter.hasNext()) {
						final DocumentField field = (DocumentField) iter.next();
						final DocumentField converted;
						if (FieldType.OBJECT.equals(field.getFieldType())) {
							converted = new CollectionItem(field.getName());
							((CollectionItem)converted).setValue(field.getValue());
						} else if (FieldType.ARRAY.equals(field.getFieldType())) {
							converted = new ArrayValue(field.getName());
							((ArrayValue)converted).setValue(field.getValue());
						} else {
							converted = new DocumentField(field.getName(), field.getFieldType(), field.getValue());
						}
						newRoot.addField(converted);
					}
					id = BsonConverter.toDocument(newRoot);
				}
			} catch (StackOverflowError e) {
				// Deep nesting recurses through this path, so a StackOverflowError is reported as
				// a parse error at the id's start.
				throw new DocumentParseException("id object is too complex", tempPos, tempLine + 1, tempPos - tempStart + 1);
			}
		} else {
			// A frame with no node is used only to read a single scalar value, and the returned
			// field's parent is null. When nothing matches, parseValue returns null and a parse
			// error is raised.
			ParseContext frame = new ParseContext(null, null);
			DocumentField val = parseValue(frame, "");
			if (val == null)
				throw new DocumentParseException("Expecting id value for DBRef", pos, line + 1, pos - lineStart + 1);
			id = val.getValue();
		}
		// This rejects an id whose parsed value is null, as in DBRef("c", null), because
		// parseValue gives a NULL field whose value is null.
		if (ref == null || id == null)
			throw new DocumentParseException("DBRef needs 2 or 3 arguments", pos, line + 1, pos - lineStart + 1);
		String dbName = null;
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Unterminated DBRef", pos, line + 1, pos - lineStart + 1);
		char dbName1 = input.charAt(pos);
		// An optional third argument names the database. A bare null means no database, and any
		// other unquoted token is an error.
		if (dbName1 == ',') {
			advance();
			skipWhitespace();
			if (atEnd())
				throw new DocumentParseException("Expecting database name for DBRef", pos, line + 1, pos - lineStart + 1);
			
			Token dbArgToken = parseArgument();
			if (!dbArgToken.quoted && "null".equals(dbArgToken.text)) {
				dbName = null;
			} else if (!dbArgToken.quoted) {
				throw new DocumentParseException("DBRef 3rd parameter must be a string", pos, line + 1, pos - lineStart + 1);
			} else {
				dbName = dbArgToken.text;
			}

			skipWhitespace();
			if (atEnd())
				throw new DocumentParseException("Unterminated DBRef", pos, line + 1, pos - lineStart + 1);
			dbName1 = input.charAt(pos);
		}
		
		if (dbName1 != ')')
			throw new DocumentParseException("Unexpected character (expecting closing ')' of DBRef. DBRef needs 2 or 3 arguments", pos, line + 1, pos - lineStart + 1);
		
		DBRef dbr;
		// Without a database the two-argument constructor is used; with one, the database comes
		// first, then the collection and the id.
		if (dbName == null) {
			dbr = new DBRef(ref, id);
		} else {
			dbr = new DBRef(dbName, ref, id);
		}
		// The ')' is consumed only after the DBRef is built, leaving pos just past it.
		advance();
		return dbr;
	}

	private Binary parseBinDataLiteral() throws DocumentParseException {
		pos += "BinData".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of BinData", pos, line + 1, pos - lineStart + 1);
		advance();
		final int tempPos = pos;
		final int templine = line;
		final int tempstart = lineStart;
		
		//first argument
		Token argToken = parseArgument();
		String subtypeStr = argToken.text;
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != ',')
			throw new DocumentParseException("BinData: expecting second argument", pos, line + 1, pos - lineStart + 1);
		
		byte subtype;
		try {
			// The subtype must parse as an int in 0..255 and is then narrowed to a byte, so 255 is
			// stored as -1 and 128 as -128.
			int subtyp = Integer.parseInt(subtypeStr);
			if (subtyp < 0 || subtyp > 255)
				throw new DocumentParseException("BinData: first argument (subtype) must be a Number between 0 and 255 inclusive", tempPos, templine + 1, tempPos - tempstart + 1);
			subtype = (byte) subtyp;
		} catch (NumberFormatException e) {
			throw new DocumentParseException("BinData: first argument must be numeric and signals the binary type", tempPos, templine + 1, tempPos - tempstart + 1);
		}
		advance();
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("BinData: expecting second argument", pos, line + 1, pos - lineStart + 1);
		
		// The value's position is saved because decoding happens after ')' is consumed, and decode
		// errors should point at the value.
		final int valuePos = pos;
		final int valueLine = line;
		final int valueLineStart = lineStart;
		
		//second argument
		Token valueToken = parseArgument();
		String valueStr = valueToken.text;
		
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("BinData: unexpected end of JSON text", pos, line + 1, pos - lineStart + 1);
		if (input.charAt(pos) != ')')
			throw new DocumentParseException("BinData: expecting closing ')'", pos, line + 1, pos - lineStart + 1);
		advance();

		byte[] binary;
		// A quoted value is read as base64 and an unquoted one as base16. Either decoder's
		// exception becomes a parse error at the value's start.
		if (!valueToken.quoted) {
			try {
				binary = BaseEncoding.base16().decode(valueStr);
			} catch (Exception e) {
				throw new DocumentParseException("BinData: invalid hexadecimal binary data", valuePos, valueLine + 1, valuePos - valueLineStart + 1);
			}
		} else {
			try {
				binary = BaseEncoding.base64().decode(valueStr);
			} catch (Exception e) {
				throw new DocumentParseException("BinData: invalid binary data. It must be a base64 String", valuePos, valueLine + 1, valuePos - valueLineStart + 1);
			}
		}
		return new Binary(subtype, binary);
	}

	private Binary parseHexDataLiteral() throws DocumentParseException {
		pos += "HexData".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of HexData", pos, line + 1, pos - lineStart + 1);
		advance();
		final int tempPos = pos;
		final int templine = line;
		final int tempstart = lineStart;

		Token subtypeToken = parseArgument();
		String substr = subtypeToken.text;
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != ',')
			throw new DocumentParseException("HexData: expecting second argument", pos, line + 1, pos - lineStart + 1);

		byte subtype;
		try {
			int subtyp = Integer.parseInt(substr);
			if (subtyp < 0 || subtyp > 255)
				throw new DocumentParseException("HexData: first argument (subtype) must be a Number between 0 and 255 inclusive", tempPos, templine + 1, tempPos - tempstart + 1);
			subtype = (byte) subtyp;
		} catch (NumberFormatException e) {
			throw new DocumentParseException("HexData: first argument (subtype) must be a Number between 0 and 255 inclusive", tempPos, templine + 1, tempPos - tempstart + 1);
		}
		advance();
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("HexData: expecting second argument", pos, line + 1, pos - lineStart + 1);
		
		final int valuePos = pos;
		final int valueLine = line;
		final int valueLineStart = lineStart;

		Token valueToken = parseArgument();
		String valueStr = valueToken.text;

		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("HexData: unexpected end of JSON text", pos, line + 1, pos - lineStart + 1);
		if (input.charAt(pos) != ')')
			throw new DocumentParseException("HexData: expecting closing ')'", pos, line + 1, pos - lineStart + 1);
		advance();
		// Unlike BinData, the value must be quoted. The check runs after ')' has been consumed and
		// reports at the value's start.
		if (!valueToken.quoted)
			throw new DocumentParseException("HexData: hex value must be given as string", valuePos, valueLine + 1, valuePos - valueLineStart + 1);

		byte[] binary;
		try {
			// Upper-casing lets lowercase hex through Guava's base16 decoder, whose alphabet is
			// uppercase; HexData(0, "0aff") gives the two bytes 0x0A and 0xFF.
			valueStr = valueStr.toUpperCase();
			binary = BaseEncoding.base16().decode(valueStr);
		} catch (Exception ioe) {
			throw new DocumentParseException("HexData: invalid hex data", valuePos, valueLine + 1, valuePos - valueLineStart + 1);
		}
		
		return new Binary(subtype, binary);
	}
	
	private CodeWithScope parseCodeWithScopeLiteral() throws DocumentParseException {
		pos += "CodeWScope".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of CodeWScope", pos, line + 1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		// The body must begin with the word function, which parseFunction then reads.
		if (atEnd() || !input.startsWith("function", pos))
			throw new DocumentParseException("Missing function declaration of CodeWScope", pos, line + 1, pos - lineStart + 1);
		String function = parseFunction();
		
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Missing scope for CodeWScope", pos, line + 1, pos - lineStart + 1);
		char cc = input.charAt(pos);
		// After the function, ')' ends the literal with an empty scope, while ',' introduces a
		// scope object.
		if (cc == ',') {
			advance();
		} else if (cc == ')') {
			advance();
			return new CodeWithScope(function, new org.bson.Document());
		} else {
			throw new DocumentParseException("Missing scope for CodeWScope", pos, line + 1, pos - lineStart + 1);
		}

		int tempPos = pos;
		int tempLine = line;
		int tempStart = lineStart;
		Document scope1;
		RootDocument scope;
		// Any error inside the scope is replaced by a single message located at the scope's start.
		try {
			scope = parseObjectRoot();
		} catch (DocumentParseException pe) {
			throw new DocumentParseException("Scope must be a JSON object", tempPos, tempLine + 1, tempPos - tempStart + 1);
		}
		if (scope == null) {
			scope1 = new org.bson.Document();
		} else {
			// The parsed scope is converted into an org.bson Document, the form CodeWithScope
			// takes.
			scope1 = BsonConverter.toDocument(scope);
		}

		skipWhitespace();
		if (atEnd() || input.charAt(pos) != ')')
			throw new DocumentParseException("Missing closing ')' of CodeWScope", pos, line + 1, pos - lineStart + 1);
		advance();
		final org.bson.Document doc = scope1;
		return new CodeWithScope(function, doc);
	}

	private BsonRegularExpression parseRegexLiteral() throws DocumentParseException {
		final int tempPos = pos;
		final int tempLine = line;
		final int tempStart = lineStart;

		if (input.charAt(pos) != '/')
			throw new DocumentParseException("Regex must start with a '/'", pos, line + 1, pos - lineStart + 1);
		pos++;
		if (atEnd())
			throw new DocumentParseException("Missing closing '/' for regex", pos, line + 1, pos - lineStart + 1);
		
		// The search starts just after the opening '/' and repeats until it finds a slash that is
		// not escaped.
		int i = pos;
		while (true) {
			i = input.indexOf('/', i);
			if (i == -1)
				throw new DocumentParseException("Missing closing '/' for regex", pos, line + 1, pos - lineStart + 1);
			
			// a slash preceded by an odd number of backslashes is escaped
			int slashCount = 0;
			while (input.charAt(i - slashCount - 1) == '\\') {
				slashCount++;
			}
			
			// For /a\/b/ the first '/' has one backslash before it and is skipped, and the next
			// '/' closes the pattern a\/b. For /a\\/ the two backslashes make the first '/' the
			// end.
			if (slashCount % 2 == 0)
				break;
			i++;
		}
		
		final String pattern = input.substring(pos, i);
		advanceTo(i + 1);
		int flags = 0;
		StringBuilder optionsBuilder = new StringBuilder();
		
		// Option characters follow the closing '/'. Characters FlagCodec maps to a non-zero value
		// add that Java flag, and any other ASCII letter is kept in the options string without a
		// flag. The first other character ends the list, and when that character is a newline the
		// line counters are moved on for it.
		options: while (!atEnd()) {
			final char cc = input.charAt(pos);
			final int f = FlagCodec.flagValue(cc);
			if (f != 0) {
				flags |= f;
			} else {
				if (cc != 'l' && cc != 'g' && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(cc) < 0) {
					if (isNewline(cc)) {
						line++;
						lineStart = pos + 1;
					}
					break options;
				}
			}
			
			optionsBuilder.append(cc);
			advance();
		}

		final Pattern compiled;
		try {
			// The pattern is converted by TextUtils.toJavaPattern and compiled with the collected
			// flags to validate it. Each kind of failure becomes a parse error at the opening '/'.
			compiled = Pattern.compile(TextUtils.toJavaPattern(pattern), flags);
		} catch (PatternSyntaxException e) {
			throw new DocumentParseException("The provided pattern is not valid: " + e.getDescription(), tempPos, tempLine + 1, tempPos - tempStart + 1);
		} catch (StringIndexOutOfBoundsException e) {
			throw new DocumentParseException("The provided pattern is not valid: ", tempPos, tempLine + 1, tempPos - tempStart + 1);
		} catch (IllegalArgumentException e) {
			throw new DocumentParseException("Could not compile regex", tempPos, tempLine + 1, tempPos - tempStart + 1);
		}

		// Pattern.pattern() returns the string that was compiled, so the stored regex is the
		// converted text, and the options keep every letter read, including letters with no flag.
		return new BsonRegularExpression(compiled.pattern(), optionsBuilder.toString());
	}
}
