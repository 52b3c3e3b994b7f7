/*
 * Parses MongoDB shell-style JSON (relaxed JSON plus constructors such as ObjectId(...),
 * ISODate(...), BinData(...), the UUID variants, DBRef(...), Timestamp(...) and CodeWScope(...))
 * into BSON objects, lists and types from the MongoDB Java driver. The scan state (input, pos,
 * line, lineStart, quote) lives in inherited DateParser fields, and each entry point sets it
 * before calling parseDocumentBody or one of the read methods. parseObjectBody walks nested
 * objects and arrays in a loop over containerStack instead of recursing. parseValue picks a reader
 * from the text at the cursor and pushes a frame for each '{' or '['. An instance holds mutable
 * scan state, so calls on one instance must not interleave.
 */
package t3.utils.json.mongo;

import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BSONObject;
import org.bson.BasicBSONObject;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.BasicBSONList;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.document.ArrayValue;
import app.utils.document.FieldType;
import app.utils.document.DocumentField;
import t3.utils.json.DocumentParseException;
import t3.utils.json.DateParser;
import t3.utils.json.Token;
import t3.utils.bson2.DocumentFactory;
import t3.utils.bson2.ParserUuidCodec;
import t3.utils.bson2.ByteTransform;

public class MongoShellParser extends DateParser
{    
    	/**
    	 * Shared by every instance. The UUID readers turn its IllegalArgumentException on
    	 * malformed text into a DocumentParseException at the argument's position.
    	 */
    	private static ParserUuidCodec uuidCodec = new ParserUuidCodec();
    	/**
    	 * Open containers, innermost on top. Each frame holds the container being filled (source),
    	 * the parent and key it belongs under (target, name; target is null for the outermost),
    	 * and index and count, which track commas and values seen. parseDocumentBody, reset and
    	 * parseRegex(String) each replace it with a fresh deque.
    	 */
    	private Deque containerStack;

    
    /**
     * Parses any value, or a comma-separated list of values, into a DocumentField named "json". A
     * null input gives a NULL field and blank text gives an empty STRING field, so neither reaches
     * the parser.
     */
    public static DocumentField parse(String s, boolean autotype) throws DocumentParseException
    {
        if (s == null)
            return new DocumentField("json", FieldType.NULL, null);
        
        if (s.trim().isEmpty())
            return new DocumentField("json", FieldType.STRING, "");
                
        try
        {
            // wrap the input in an array so that any value, or a list of values, can be parsed
            String json = String.format("{\"array\": [%s]}", s);
            // Full, flexible parse of the wrapped text. DocumentFactory converts the result, and
            // the "array" field always holds the caller's values in order.
            ArrayValue av = (ArrayValue) DocumentFactory.create(new MongoShellParser().parseFlexible(json, autotype), "json").getField("array");
            // A single value is unwrapped; zero or several values come back as the array itself.
            // For example, "{a:1}" yields that document, while "1, 2" yields a two-element array.
            DocumentField f = av.getElements().size() == 1 ? (DocumentField) av.getElements().get(0) : av;
                        
            f.setName("json");            
            return f;
        }
        catch(DocumentParseException e)
        {
            // The wrapper prefix is 11 characters long. An error at offset 14 of the wrapped text
            // is reported at offset 3 of the caller's text. The line stays as is, because the
            // prefix adds no newline.
            int delta = "{\"array\": [".length();
            DocumentParseException pe = new DocumentParseException(e.getMessage(), e.getOffset() - delta, e.getLine(), e.getColumn() - delta);
            // Keeps the trace of the original failure point instead of this rethrow site.
            pe.setStackTrace(e.getStackTrace());
            throw pe;
        }
    }

	/**
	 * Parses a json document.
	 * @param js the json text to parse
	 * @param startPos start position in js to scan
	 * @param autotype if true, attemts to automatically discover the types of the values
	 * @return Pair(endpos, isCompleted) where endPos is the last char of js that was consumed
	 * @throws DocumentParseException
	 */ 
	
	public Pair parseInto(String js, BasicDBObject output, int startPos, boolean autotype) throws DocumentParseException {
	  input = js;
	  // Cleared first, so an incomplete or empty parse leaves output empty rather than holding
	  // stale entries.
	  output.clear();
	  pos = 0;
	  line = 0; lineStart = 0;
	  // advanceTo moves the cursor and line counters up to startPos. The pos-- then steps back
	  // one, so the single advance that parseObjectBody makes when the cursor is not on '{' lands
	  // on startPos again.
	  advanceTo(startPos);
          pos--;
	  boolean completed=false;
	  try {
	    // With fullParse false, empty or whitespace-only text yields null and completed stays
	    // false, and trailing text after the document is not rejected.
	    BasicDBObject o = parseDocumentBody(false, autotype);
	    if (o!=null) {
	      output.putAll((java.util.Map) o);
	      completed=true;
	    }
	  } catch (DocumentParseException pe) {
	    // A failure that ran off the end of the input is reported as (-1, false), meaning the
	    // document is unfinished and more text may complete it. A failure before the end is a real
	    // syntax error and propagates.
	    if (atEnd()) {//unterminated
	      return new Pair(-1, false);
	    } else {
	      throw pe;
	    }
	  }
	  // For "{a:1} {b:2}" started at 0, the position returned is past the first document and its
	  // trailing whitespace. It can be passed back as startPos to read the second document.
	  return new Pair(pos, completed);
	}	

	@Deprecated
	public BasicDBObject parseObject(String s) throws DocumentParseException
	{
		if (s==null)
			return null;
		input = s;
		// -1 is clamped to 0 by parseObjectBody. That lets the document start exactly at the first
		// character.
		pos = -1;
                line=0;lineStart=0;
		return parseDocumentBody(true,false);
	}
	
	@Deprecated
	public BasicDBObject parseFlexible(String s, boolean autotype) throws DocumentParseException
	{
		input = s;
		pos = -1;
                line=0;lineStart=0;
		return parseDocumentBody(true,autotype);
	}
	
	
    @Deprecated
	private BasicDBObject parseDocumentBody(boolean fullParse, boolean autoType) throws DocumentParseException
	{
            // A fresh stack keeps frames left by an earlier failed parse from being treated as
            // open containers of this one.
            quote = 0;
            containerStack = new ArrayDeque();
            
        this.intNumbers = autoType;		
        int length = input.length();
		
		// Empty input gives an empty document in full mode and null otherwise. parseInto relies on
		// the null to report "not completed".
		if (Strings.isNullOrEmpty(input) || atEnd())
			return fullParse ? new BasicDBObject() : null;
		
		Object o = parseObjectBody();
		
		if (o == null)
		{
			if (!fullParse)
				return null;
			o = new BasicDBObject();
		}
		
		// Reached when ObjectBuilder.parseExtendedValue turned the outermost braces into a value
		// that is not a map. The position is fixed at the start of the text.
		if (!(o instanceof BasicDBObject))
			throw new DocumentParseException("Document must be of type object", 0,1,1);
		
		skipWhitespace();
		
		// Full mode rejects anything after the document. For example, "{a:1} x" fails at the x.
		if (fullParse && pos >= 0 && pos < length)
			throw new DocumentParseException("Orphan character detected", pos, line+1, pos - lineStart + 1); 
		
		return (BasicDBObject)o;
	}
	
	/**
	 * Reads one object starting at the cursor and returns it, or null if only whitespace remains.
	 * Nested objects and arrays are handled by pushing frames and looping, so their depth does not
	 * grow the Java stack. The method is also called from readDbRef and readCodeWScope while outer
	 * frames are still open.
	 */
	private Object parseObjectBody() throws DocumentParseException
	{		
		if (pos < 0)
			pos = 0;
		
		// Frames below top belong to the caller. The loop stops as soon as the stack shrinks back
		// to this size and leaves those frames alone.
		final int top = containerStack.size();
		
		// Steps over one character when the cursor is not already on the opening brace, for
		// example the separator before a DBRef id or a scope.
		if (input.charAt(pos) != '{')
		  advance();
		
		if (atEnd())
			return null;
		
		skipWhitespace();
		if (atEnd())
			return null;
		
		if (input.charAt(pos) != '{')
			throw new DocumentParseException("Expecting an opening '{'", pos, line+1, pos - lineStart + 1);
		
		Object result = new BasicDBObject();
		// The outermost frame has no parent. Its finished value becomes result instead of being
		// stored anywhere.
		containerStack.push(new ContainerFrame((BSONObject)result, null, ""));
		
		advance();
		few:while (true)
		{
			skipWhitespace();
			if (atEnd())
				break;
			
			// Stops once the object opened by this call has closed.
			if (containerStack.size() <= top)
				break;
		
			char c = input.charAt(pos);
			
			if (c == '}')
			{
				// Closes only an object frame that this call opened; anything else makes '}'
				// unexpected.
				if (containerStack.size() != top && currentContainer().source instanceof BasicBSONObject)
				{
					ContainerFrame currentContainer = (ContainerFrame) containerStack.pop();
					// The finished map is handed to ObjectBuilder.parseExtendedValue. A non-null
					// result is written over the map in the parent under the frame's name (an
					// index string such as "2" for list elements), or becomes the return value for
					// the outermost frame.
					Object o = ObjectBuilder.parseExtendedValue(currentContainer.source); 
					if (o!=null)
					{
						if (currentContainer.target != null)
							currentContainer.target.put(currentContainer.name, o);
						if (containerStack.size() <= top)
							result = o;
					}
					
					advance();
					continue few;
				}
				
				throw new DocumentParseException("Unexpected '}'", pos, line+1,pos - lineStart + 1);
			}
		
			if (c == ']')
			{
				if (containerStack.size() != top && currentContainer().source instanceof BasicBSONList)
				{
					// Arrays are simply popped. They get no extended-value conversion.
					containerStack.pop();
					advance();
				}
				else
					throw new DocumentParseException("Unexpected ']'", pos, line+1, pos - lineStart + 1);
				continue few;
			}
			
			if (c == ',')
			{
				ContainerFrame frame = currentContainer();
				// Values and commas must alternate. A leading comma, or two commas in a row,
				// pushes index past count. A trailing comma just before the closing bracket
				// passes, because the bracket adds no value.
				frame.index++;      
				if (frame.index > frame.count)
					throw new DocumentParseException("Extra comma", pos, line+1, pos - lineStart + 1);
				advance();
				continue few;
			}
			
			// The top check above guarantees the stack is not empty here.
			BSONObject current = ((ContainerFrame) containerStack.peek()).source;
			if (current instanceof BasicBSONObject)
			{
				ContainerFrame currentContainer = currentContainer();
				currentContainer.count++;
				// A second value with no comma before it, as in "{a:1 b:2}", makes count exceed
				// index+1 at "b".
				if (currentContainer.count>currentContainer.index+1)
					throw new DocumentParseException("Unexpected character (missing a comma?)", pos, line+1, pos - lineStart + 1);
				
				String left = parseKey();
				// For '{' or '[', parseValue returns an empty container with its frame already
				// pushed. It is stored now and filled by later loop passes.
				Object right = parseValue(current, left, ",}");
				current.put(left, right);								
			}
			else if (current instanceof BasicBSONList)
			{
				ContainerFrame currentContainer = currentContainer();
				currentContainer.count++;
				if (currentContainer.count > currentContainer.index+1)
					throw new DocumentParseException("Unexpected character (missing a comma?)", pos, line+1, pos - lineStart + 1);
				
				BasicBSONList list = (BasicBSONList)current;
				// The current size is the index the element will take. A nested object's frame
				// records it so that closing the object can replace this element with its
				// converted value.
				list.add(parseValue(list, Integer.toString(list.size()), ",]"));
			}
			else
				throw new DocumentParseException("Illegal state", pos, line+1, pos - lineStart + 1);
		}
		// Reaching the end with frames of this call still open is an error. parseInto sees atEnd()
		// true and reports the text as unfinished.
		if (containerStack.size() > top)
			throw new DocumentParseException("Unterminated object", pos, line+1, pos - lineStart + 1);
		
		return result;
	}
	
	private ContainerFrame currentContainer() throws DocumentParseException
	{
		// Reached when a comma appears with no container open.
		if (containerStack.isEmpty())
			throw new DocumentParseException("Orphan character", pos, line+1, pos - lineStart + 1);
		return (ContainerFrame) containerStack.peek();
	}
	
	/**
	 * Reads one value at the cursor. endTokens lists the characters that may legally follow a
	 * scalar value. It returns null only at the end of input or for a literal null; every other
	 * failure to recognise a value throws.
	 */
	private Object parseValue(BSONObject root, String name, String endTokens) throws DocumentParseException
	{
		skipWhitespace();		
		if (atEnd())
			return null;
		
		// Saved so that the "Key without a value" error can point at where the value should have
		// begun.
		int startPos = pos;
		int startLine = line;
		int startLineStart = lineStart;
		
		boolean isNull = false;
		Object result = null;
		char c = input.charAt(pos);
		
		if (c=='{')
		{
			// Containers are not read here. A frame is pushed and the empty container is returned
			// for parseObjectBody to fill, so no end-token check applies to them.
			advance();
			BasicDBObject child = new BasicDBObject();
			containerStack.push(new ContainerFrame(child, root, name));
			result = child;
		}
		else if (c=='[')
		{
			advance();
			BasicBSONList a = new BasicDBList();
			containerStack.push(new ContainerFrame(a, root, name));
			result = a;
		}
		else
		{
			// Accepts the shell's optional constructor keyword. For example, "new Date(0)" leaves
			// the cursor on "Date". It is skipped for any unquoted word that starts with those
			// three letters.
			if (input.startsWith("new", pos))
			{			
				pos+="new".length();
				skipWhitespace();
				if (atEnd())
					throw new DocumentParseException("Unexpected end of JSON text", input.length(), line+1, pos - lineStart + 1);
				c = input.charAt(pos);
			}
			
			
			// A lowercased window of up to 20 characters, so that true, false, null, NaN and
			// Infinity match in any letter case. The constructor names are matched
			// case-sensitively against input.
			final String lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling = input.substring(pos, Math.min(input.length(), pos + 20)).toLowerCase();		
			if (c == '\"' || c=='\'')
				result = parseString();
			else if (input.startsWith("NumberInt", pos))
				result = parseNumberInt();
			else if (input.startsWith("NumberLong", pos))
				result = parseNumberLong();		
                        else if (input.startsWith("NumberDecimal", pos))
				result = parseNumberDecimal();		
			else if (input.startsWith("ObjectId", pos))
				result = readObjectId();		
			else if (input.startsWith("ISODate", pos))
				result = parseIsoDate();
			else if (input.startsWith("Date", pos))
				result = parseDate();
			else if (input.startsWith("LUUID", pos))
				result = readLuuid();
			else if (input.startsWith("CSUUID", pos))
				result = readCsuuid();
			else if (input.startsWith("JUUID", pos))
				result = readJuuid();
			else if (input.startsWith("PYUUID", pos))
				result = readPyuuid();
			else if (input.startsWith("UUID", pos))
				result = readUuid();		
			else if (lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling.startsWith("true"))
			{
				pos+="true".length();
				result = true;
			}
			else if (lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling.startsWith("false"))
			{
				pos+="false".length();
				result = false;
			}
			else if (lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling.startsWith("null"))
			{
				pos+="null".length();
				// Marks a literal null so that the check at the end does not mistake it for a
				// missing value.
				isNull = true;
				result = null;
			}
			else if (lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling.startsWith("nan"))
			{
				pos+="nan".length();
				result = Double.NaN;
			}
			else if (lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling.startsWith("infinity"))
			{
				pos+="infinity".length();
				result = Double.POSITIVE_INFINITY;
			}
			else if (lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling.startsWith("+infinity"))
			{
				pos+="+infinity".length();
				result = Double.POSITIVE_INFINITY;
			}
			else if (lowercaseForRunningThroughMultipleConditionsWithoutRepeatedCalling.startsWith("-infinity"))
			{
				// The signed infinity forms are tested ahead of the number fallback, so a sign
				// followed by Infinity is claimed here.
				pos+="-infinity".length();
				result = Double.NEGATIVE_INFINITY;
			}
			else if (input.startsWith("MinKey", pos))
			{
				pos+="MinKey".length();
				result = new MinKey();
			}
			else if (input.startsWith("MaxKey", pos))
			{
				pos+="MaxKey".length();
				result = new MaxKey();
			}
			else if (input.startsWith("function", pos))
				result = new Code(parseFunction());
			else if (input.startsWith("Timestamp", pos))
				result = readTimestamp();
			else if (input.startsWith("Symbol", pos))
				result = readSymbol();	
			else if (input.startsWith("DBRef", pos))
				result = readDbRef();
			else if (input.startsWith("BinData", pos))
				result = readBinData();
			else if (input.startsWith("HexData", pos))
				result = readHexData();
			else if (input.startsWith("undefined", pos))
			{
				pos+="undefined".length();
				result = new BsonUndefined();
			}
			else if (input.startsWith("CodeWScope", pos))
			{
                                // The scope is read by a nested parseObjectBody call, so scopes
                                // that nest further CodeWScope values recurse on the Java stack.
                                // Overflow is reported as a parse error at the current position.
                                try {
				result = readCodeWScope();
                                }
                                catch (StackOverflowError e) {
                                    throw new DocumentParseException("Scope too complex", pos, line+1, pos - lineStart + 1);
                                }
			}
			else if (c=='/')
				result = parseRegex();
			else if (isNumberChar(c))
				result = parseNumber();
			
			skipWhitespace();
			if (!atEnd())
			{
				// After a scalar, the next non-space character must be an allowed terminator. "{a:
				// 1 2}" fails at the 2, and "{a: abc}" fails at the a because nothing matched.
				if (endTokens.indexOf(input.charAt(pos)) == -1)
				{
					int endPos = pos;
					int endLine = line;
					int endLineStart = lineStart;
					// Moves the cursor past the rest of the offending word, while the error still
					// reports where it began.
					skipUntil(ch -> !(Character.isLetterOrDigit(ch) || ch == '_' || ch == '$'));
					final String err = "Unexpected character '"+input.charAt(endPos)+"'";
					throw new DocumentParseException(err, endPos, endLine+1, endPos - endLineStart+1);
				}
			}
		}
		
		// Catches a key with nothing after it, such as "{a:}". There the '}' is a legal terminator
		// but no value was read.
		if (result == null && !isNull)
			throw new DocumentParseException("Key without a value detected", startPos, startLine+1, startPos - startLineStart + 1);
		return result;
	}
	
	@Override
	protected void reset(String input) {
		// Clears the stack along with the inherited scan state, so the public single-value parsers
		// start with no open containers.
		containerStack = new ArrayDeque();
		super.reset(input);		
	}
	
	/**
	 * Public single-value entry point. The text must begin with the BinData keyword, because the
	 * reader skips exactly that many characters.
	 */
	public Binary parseBinData(String input) throws DocumentParseException
	{
		reset(input);
		return readBinData();
	}
	
	public Binary parseHexData(String input) throws DocumentParseException
	{
		reset(input);
		return readHexData();
	}
	
	/**
	 * Reads BinData(type, data) into a Binary with the given subtype.
	 */
	private Binary readBinData() throws DocumentParseException
	{		
		pos+="BinData".length();
		
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of BinData", pos, line+1, pos - lineStart + 1);
		advance();
		int typePos = pos;
		int typeLine = line;
		int typeLineStart = lineStart;
		byte type;
		String t = parseArgument().text;
		skipWhitespace();
		// The type text is checked as a number only once a comma confirms a second argument
		// follows.
		if (!atEnd() && input.charAt(pos) == ',')
		{
			try
			{
				// The cast keeps only the low 8 bits and no range check is made. For example,
				// "260" becomes subtype 4 and "255" becomes -1.
				type = (byte)Integer.parseInt(t);
			}
			catch(NumberFormatException e) {
				throw new DocumentParseException("BinData: first argument must be numeric and signals the binary type", typePos, typeLine+1, typePos - typeLineStart + 1);
			}
			advance();
		}
		else
			throw new DocumentParseException("BinData: expecting second argument", pos, line+1, pos - lineStart + 1);
		
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("BinData: expecting second argument", pos, line+1, pos - lineStart + 1);
		
		if (input.startsWith("#BinDataRef_"))
		{
		}
		
		
		int valPos = pos;
		int valLine = line;
		int valLineStart = lineStart;
		Token valt = parseArgument();
		String v = valt.text;
		byte[] data;
		
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("BinData: unexpected end of JSON text", pos, line+1, pos - lineStart + 1);
		
		// The closing parenthesis is checked before decoding, so syntax errors are reported ahead
		// of errors in the data itself.
		if (input.charAt(pos) != ')')
			throw new DocumentParseException("BinData: expecting closing ')'", pos, line+1, pos - lineStart + 1);
		advance();
		
		// An unquoted value is decoded with Guava's uppercase base16 alphabet. A quoted value is
		// decoded as base64, so BinData(0, "AQID") gives the bytes 1, 2, 3.
		if (!valt.quoted)
		{
			try
			{
				data = BaseEncoding.base16().decode(v);
			}
			catch(Exception e)
			{
				throw new DocumentParseException("BinData: invalid hexadecimal binary data", valPos, valLine+1, valPos - valLineStart + 1);
			}
		}
		else
		{
			try
			{
				data = BaseEncoding.base64().decode(v);
			}
			catch(Exception e)
			{
				throw new DocumentParseException("BinData: invalid binary data", valPos, valLine+1, valPos - valLineStart + 1);
			}
		}
		return new Binary(type, data);
	}
	
	/**
	 * Reads HexData(type, "hex"). It has the same shape as BinData, but the value must be quoted
	 * hexadecimal.
	 */
	private Binary readHexData() throws DocumentParseException
	{		
		pos+="HexData".length();
		
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of HexData", pos, line+1, pos - lineStart + 1);
		advance();
		int typePos = pos;
		int typeLine = line;
		int typeLineStart = lineStart;
		byte type;
		String t = parseArgument().text;
		skipWhitespace();
		if (!atEnd() && input.charAt(pos) == ',')
		{
			try
			{
				type = (byte)Integer.parseInt(t);
			}
			catch(NumberFormatException e) {
				throw new DocumentParseException("HexData: first argument must be numeric and signals the binary type", typePos, typeLine+1, typePos - typeLineStart + 1);
			}
			advance();
		}
		else
			throw new DocumentParseException("HexData: expecting second argument", pos, line+1, pos - lineStart + 1);
		
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("HexData: expecting second argument", pos, line+1, pos - lineStart + 1);
		
		int valPos = pos;
		int valLine = line;
		int valLineStart = lineStart;
		Token valt = parseArgument();
		String v = valt.text;
		byte[] data;
		
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("HexData: unexpected end of JSON text", pos, line+1, pos - lineStart + 1);
		
		if (input.charAt(pos) != ')')
			throw new DocumentParseException("HexData: expecting closing ')'", pos, line+1, pos - lineStart + 1);
		advance();
		
		if (!valt.quoted)
			throw new DocumentParseException("HexData: hex value must be given as string", valPos, valLine+1, valPos - valLineStart + 1);
		try
		{
			// Uppercasing lets lowercase digits through Guava's uppercase base16 alphabet. For
			// example, "0aff" decodes to 0x0A, 0xFF.
			v = v.toUpperCase();
			data = BaseEncoding.base16().decode(v);
		}
		catch(Exception e)
		{
			throw new DocumentParseException("HexData: invalid hex data", valPos, valLine+1, valPos - valLineStart + 1);
		}
		
		return new Binary(type, data);
	}

	
	/**
	 * Reads DBRef(collection, id[, database]). The id may be any scalar or an object, but not an
	 * array.
	 */
	private DBRef readDbRef() throws DocumentParseException
	{
		pos+="DBRef".length();
		
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of DBRef", pos, line+1, pos - lineStart + 1);
		
		advance();		
		Token ct = parseArgument();
		// Only a bare null is rejected. The quoted string "null" is kept as a collection name.
		if (!ct.quoted && "null".equals(ct.text))
			throw new DocumentParseException("Collection in DBRef cannot be null", pos, line+1, pos - lineStart + 1);		
		String c = ct.text;
		
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Unexpected end of JSON text", pos, line+1, pos - lineStart + 1);
		
		if (input.charAt(pos) != ',')
			throw new DocumentParseException("Missing id field in DBRef", pos, line+1, pos - lineStart + 1);
		
		advance();
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Expecting id value for DBRef", pos, line+1, pos - lineStart + 1);
		
		char cc = input.charAt(pos);
		if (cc=='[' || cc==']')
			throw new DocumentParseException("The id value cannot be an array", pos, line+1, pos - lineStart + 1);
		Object id;
		
		// An object id goes through a nested parseObjectBody, which stops when its own braces
		// close. The result may already have been converted by parseExtendedValue.
		if (cc=='{')
		{
			int startPos = pos;
			int startLine = line;
			int startLineStart = lineStart;
			try
			{
				Object o = parseObjectBody();
				if (o == null)
					id = new BasicDBObject();
				else
					id = o;
			}
			catch(StackOverflowError e)
			{
				throw new DocumentParseException("id object is too complex", startPos, startLine+1, startPos - startLineStart + 1);
			}
		}
		else
			id = parseValue(null, "", ",)");
		
		String d = null;
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Unterminated DBRef", pos, line+1, pos - lineStart + 1);
		
		cc = input.charAt(pos);
		
		if (cc == ',')
		{
			advance();
			skipWhitespace();
			if (atEnd())
				throw new DocumentParseException("Expecting database name for DBRef", pos, line+1, pos - lineStart + 1);
			Token dt = parseArgument();
			// A bare null database counts as omitted, so the two-argument DBRef is built.
			if (dt.quoted || !"null".equals(dt.text))
				d = dt.text;
			
			skipWhitespace();
			if (atEnd())
				throw new DocumentParseException("Unterminated DBRef", pos, line+1, pos - lineStart + 1);
			
			cc = input.charAt(pos);
		}
		
		if (cc != ')')
			throw new DocumentParseException("Unexpected character (expecting closing ')' of DBRef", pos, line+1, pos - lineStart + 1);
		
		DBRef r;
		if (d != null)
			r = new DBRef(d, c ,id);
		else
			r = new DBRef(c, id);	
		
		advance();
		
		return r;
		
	}
   
	/**
	 * Reads CodeWScope(function ...[, {scope}]). A missing scope becomes an empty object.
	 */
	private CodeWScope readCodeWScope() throws DocumentParseException
	{
		pos+="CodeWScope".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(' of CodeWScope", pos, line+1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		
		if (atEnd() || !input.startsWith("function", pos))
			throw new DocumentParseException("Missing function declaration of CodeWScope", pos, line+1, pos - lineStart + 1);
		
		String code = parseFunction();
		skipWhitespace();
		if (atEnd())
			throw new DocumentParseException("Missing scope for CodeWScope", pos, line+1, pos - lineStart + 1);
		char c = input.charAt(pos);
		if (c != ',')
		{
			if (c == ')')
			{
				advance();
				return new CodeWScope(code, new BasicDBObject());
			}
			else
				throw new DocumentParseException("Missing scope for CodeWScope", pos, line+1, pos - lineStart + 1);
		}
		
		advance();
		int startPos = pos;
		int startLine = line;
		int startLineStart = lineStart;
		
		Object scopeObj = parseObjectBody();
		if (scopeObj == null)
			scopeObj = new BasicDBObject();
			
		// parseExtendedValue can turn the scope braces into a value that is not a BSONObject, and
		// such a value is rejected here.
		if (!(scopeObj instanceof BSONObject))
			throw new DocumentParseException("Scope must be a JSON object", startPos, startLine+1, startPos - startLineStart + 1);
		
		BSONObject scope = (BSONObject)scopeObj;
		
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != ')')
			throw new DocumentParseException("Missing closing ')' of CodeWScope", pos, line+1, pos - lineStart + 1);
		
		advance();
		return new CodeWScope(code, scope);
	}

	/**
	 * Accepts one argument of 32 characters (bare hex) or 36 characters (hex with four hyphens)
	 * and stores the codec's bytes as binary subtype 4. The length is checked before the codec
	 * sees the text.
	 */
	private Binary readUuid() throws DocumentParseException
	{
		pos += "UUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, line+1, pos - lineStart + 1);
			advance();
			skipWhitespace();
			int valPos = pos;
			int valLine = line;
			int valLineStart = lineStart;
			List<Token> args = parseArguments();
			if (args.size()!=1)
				throw new DocumentParseException("Illegal number of arguments for UUID", pos-1, line+1, pos - lineStart + 1);
			
			String v = args.get(0).text;
			
			if (v.length() == 32)
			{
			    try
			    {
				return new Binary((byte)4, uuidCodec.toBytes(v));
			    }
			    catch(IllegalArgumentException e)
			    {
				throw new DocumentParseException("UUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);
			    }
			}
			if (v.length() == 36)
			{
			    try
			    {
				return new Binary((byte)4, uuidCodec.toBytes(v));
			    }
			    catch(IllegalArgumentException e)
			    {
				throw new DocumentParseException("UUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);
			    }     
			}

			throw new DocumentParseException("UUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);
	}
	
	public Binary parseUuid(String input) throws DocumentParseException
	{
		reset(input);
		return readUuid();
	}
    
	/**
	 * Same argument rules as readUuid, but stored as subtype 3 with the bytes in the order the
	 * codec gives them.
	 */
	private Binary readLuuid() throws DocumentParseException
	{
		pos += "LUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, line+1, pos - lineStart + 1);
			advance();
			skipWhitespace();
			int valPos = pos;
			int valLine = line;
			int valLineStart = lineStart;
			List<Token> args = parseArguments();
			if (args.size()!=1)
				throw new DocumentParseException("Illegal number of arguments for LUUID", pos-1, line+1, pos - lineStart + 1);
			String v = args.get(0).text;
			
			if (v.length() != 32 && v.length() != 36)
				throw new DocumentParseException("LUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);

			try
			{
				return new Binary((byte)3, uuidCodec.toBytes(v));
			}
			catch(IllegalArgumentException e)
			{
				throw new DocumentParseException("LUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);
			}     
			
	}
	
	public Binary parseLuuid(String input) throws DocumentParseException
	{
		reset(input);
		return readLuuid();
	}
	
	private Binary readJuuid() throws DocumentParseException
	{
		pos += "JUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, line+1, pos - lineStart + 1);
			advance();
			skipWhitespace();
			int valPos = pos;
			int valLine = line;
			int valLineStart = lineStart;
			List<Token> args = parseArguments();
			if (args.size()!=1)
				throw new DocumentParseException("Illegal number of arguments for JUUID", pos-1, line+1, pos - lineStart + 1);
			String v = args.get(0).text;
			
			if (v.length() != 32 && v.length() != 36)
				throw new DocumentParseException("JUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);

			try
			{
			    byte[] bytes = uuidCodec.toBytes(v);
			    // Reorders the codec's bytes with ByteTransform.reorderJava before they are stored
			    // as subtype 3.
			    ByteTransform.reorderJava(bytes);
			    return new Binary((byte)3, bytes);
			}
			catch(IllegalArgumentException e)
			{
				throw new DocumentParseException("JUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);
			}     
			
	}
		
	public Binary parseJuuid(String input) throws DocumentParseException
	{
		reset(input);
		return readJuuid();
	}
   
	private Binary readCsuuid() throws DocumentParseException
	{
		pos += "CSUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, line+1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		int valPos = pos;
		int valLine = line;
		int valLineStart = lineStart;
		List<Token> args = parseArguments();
		if (args.size()!=1)
			throw new DocumentParseException("Illegal number of arguments for CSUUID", pos-1, line+1, pos - lineStart + 1);

		String v = args.get(0).text;
		if (v.length() != 32 && v.length() != 36)
			throw new DocumentParseException("CSUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);

		try
		{
			byte[] bytes = uuidCodec.toBytes(v);
			// Reorders the codec's bytes with ByteTransform.reorderCSharp before they are stored
			// as subtype 3.
			ByteTransform.reorderCSharp(bytes);
			return new Binary((byte)3, bytes);
		}
		catch(IllegalArgumentException e)
		{
			throw new DocumentParseException("CSUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);
		}     
		
	}

	public Binary parseCsuuid(String input) throws DocumentParseException
	{
		reset(input);
		return readCsuuid();
	}

   
	private Binary readPyuuid() throws DocumentParseException
	{
		pos += "PYUUID".length();
		skipWhitespace();
		if (atEnd() || input.charAt(pos) != '(')
			throw new DocumentParseException("Missing opening '(')", pos, line+1, pos - lineStart + 1);
		advance();
		skipWhitespace();
		int valPos = pos;
		int valLine = line;
		int valLineStart = lineStart;
		List<Token> args = parseArguments();
		if (args.size()!=1)
			throw new DocumentParseException("Illegal number of arguments for PYUUID", pos-1, line+1, pos - lineStart + 1);

		String v = args.get(0).text;
		if (v.length() != 32 && v.length() != 36)
			throw new DocumentParseException("PYUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);

		try
		{
			byte[] bytes = uuidCodec.toBytes(v);
			// Reorders the codec's bytes with ByteTransform.reorderPython before they are stored
			// as subtype 3.
			ByteTransform.reorderPython(bytes);
			return new Binary((byte)3, bytes);
		}
		catch(IllegalArgumentException e)
		{
			throw new DocumentParseException("PYUUID must be 32-digit hex", valPos, valLine+1, valPos - valLineStart + 1);
		}     
		
	}

	/**
	 * Package-private, unlike the other UUID entry points.
	 */
	Binary parsePyuuid(String input) throws DocumentParseException
	{
		reset(input);
		return readPyuuid();
	}

	
    /**
     * Sets the scan state directly instead of calling reset. The regex must start at the first
     * character of input.
     */
    public Pattern parseRegex(String input) throws DocumentParseException
    {
        containerStack = new ArrayDeque();
        this.input = input; pos = 0;
        quote = 0;
        lineStart=0; line=0;
	return parseRegex();	        
    }

	/**
	 * Unlike the other entry points, any failure yields null instead of an exception. A fresh
	 * parser is used, so no shared state is touched.
	 */
	public static BSONTimestamp parseTimestamp(String input) {
		MongoShellParser p = new MongoShellParser();
		p.pos = 0; p.input = input;
		try {
			return p.readTimestamp();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * Timestamp() gives an empty BSONTimestamp, and one argument sets inc to 0. For example,
	 * Timestamp(1500000000, 3) yields time 1500000000 and inc 3. An argument outside the int range
	 * fails as a bad number.
	 */
	private BSONTimestamp readTimestamp() throws DocumentParseException {
        pos+="Timestamp".length();
        skipWhitespace();
        if (atEnd() || input.charAt(pos) != '(')
            throw new DocumentParseException("Expecting a '(' for Timestamp", pos, line+1, pos - lineStart + 1);
        int time=0, inc=0;
        
        advance();
        List<Token> args = parseArguments();
        if (args.isEmpty()) {
        	return new BSONTimestamp();
        }
        if (args.size() > 2)
        	throw new DocumentParseException("Too many parameters", pos-1, line+1, pos - lineStart + 1);              
        try {
        	time = Integer.parseInt(args.get(0).text);
        } catch (NumberFormatException e) {
        	throw new DocumentParseException("Bad number for Timestamp", pos-1, line+1, pos - lineStart + 1);              
        }
        if (args.size()==1) {
        	return new BSONTimestamp(time, 0);
        }
        try {
        	inc = Integer.parseInt(args.get(1).text);
        } catch (NumberFormatException e) {        	
        	throw new DocumentParseException("Bad number for the inc component of the Timestamp", pos-1, line+1, pos - lineStart + 1);              
        }
        
        return new BSONTimestamp(time, inc);
	}
	
	/**
	 * Anchored, so exactly 24 hex digits in either case match, with nothing around them.
	 */
	private static final Pattern objectIdPattern = Pattern.compile("^[0-9a-fA-F]{24}$");

   
    private ObjectId readObjectId() throws DocumentParseException
    {
        pos+="ObjectId".length();
        skipWhitespace();
        if (atEnd() || input.charAt(pos) != '(')
            throw new DocumentParseException("Expecting a '(' for ObjectId", pos, line+1, pos - lineStart + 1);
 
            
        advance();
        int valPos = pos;
        int valLine = line;
        int valLineStart = lineStart;
        List<Token> args = parseArguments();
        
        // ObjectId() with no argument generates a new id, as the shell does.
        if (args.isEmpty())
        	return new ObjectId();
                
        if (args.size() > 1)
        	throw new DocumentParseException("Too many parameters", pos-1, line+1, pos - lineStart + 1);              
        // An unquoted argument is rejected even when it has the right digits.
        if (!args.get(0).quoted)
            throw new DocumentParseException("Illegal ObjectId: argument should be a String", valPos, valLine+1, valPos - valLineStart + 1);

        String v = args.get(0).text;    
        if (!objectIdPattern.matcher(v).matches())
            throw new DocumentParseException("Illegal ObjectId: argument must be a 24 character hexadecimal string", valPos, valLine+1, valPos - valLineStart + 1);
              	    
        return new ObjectId(v);
        
    }
    
    private Symbol readSymbol() throws DocumentParseException
    {
        pos+="Symbol".length();
        skipWhitespace();
        if (atEnd() || input.charAt(pos) != '(')
            throw new DocumentParseException("Expecting a '(' for Symbol", pos, line+1, pos - lineStart + 1);
 
        advance();
        
        int valPos = pos;
        int valLine = line;
        int valLineStart = lineStart;
        
        skipWhitespace();
        if (atEnd())
        	throw new DocumentParseException("Unterminated Symbol", valPos, valLine+1, valPos - valLineStart + 1);
        // Only a double quote may open the value here, although parseValue also accepts
        // single-quoted strings elsewhere.
        if (input.charAt(pos) != '\"')
        	throw new DocumentParseException("Missing opening \" for Symbol", pos, line+1, pos - lineStart + 1);
        
        String v = parseString();        
        skipWhitespace();
        if (atEnd() || input.charAt(pos) != ')')
            throw new DocumentParseException("Missing closing ')' for Symbol", pos, line+1, pos - lineStart + 1);
        
        advance();
        return new Symbol(v);
    }

	
}
