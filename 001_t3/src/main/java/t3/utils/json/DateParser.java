/*
 * Scans one input string with a cursor (pos) and reads shell-style constructs: function bodies,
 * quoted strings with escapes, Date/ISODate/NumberInt/NumberLong/NumberDecimal calls, regex
 * literals, numbers and object keys. Every method shares the cursor, the zero-based line counter
 * and lineStart, so each parse method starts at pos and leaves pos just past what it consumed.
 * Errors are raised as DocumentParseException with a 1-based line and a column of pos - lineStart
 * + 1. Instance parsing needs input and pos set first, normally through reset. The static helpers
 * turn date text into Instant or Date by trying several formatters, which setZone rebuilds.
 */
package t3.utils.json;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.math3.util.Pair;
import org.bson.types.Decimal128;

import t3.utils.FlagCodec;
import t3.utils.TextUtils;

public class DateParser {

	protected String input;
	/**
	 * Index of the next character to read; -1 until reset or a caller sets it, which advanceTo
	 * rejects as an illegal state.
	 */
	protected int pos = -1;
	/**
	 * Zero-based; every error message adds 1.
	 */
	protected int line = 0;
	/**
	 * Index of the first character of the current line, used to derive error columns.
	 */
	protected int lineStart = 0;
	/**
	 * Quote character that advance currently treats as open, or 0 when none, so comment markers
	 * inside strings are not skipped.
	 */
	protected char quote = 0;
	protected boolean inLineComment = false;
	protected boolean inBlockComment = false;
	/**
	 * When true, advance also skips comments that follow the new position; reset sets it to false,
	 * so only instances that were never reset skip comments.
	 */
	protected boolean skipComments = true;
	/**
	 * Default false, so parseNumber returns a Double for every plain number.
	 */
	protected boolean intNumbers = false;

	/**
	 * Static, so every parser instance shares these formatters and a setZone call changes them for
	 * all of them.
	 */
	private static DateTimeFormatter dateTimeFormat;
	private static DateTimeFormatter dateFormat;
	private static DateTimeFormatter zoneFormat;
	private static DateTimeFormatter localFormat;

	static {
		// Gives parseInstant working formatters before any caller picks a zone.
		setZone("UTC");
	}

	public static void setZone(String zoneName) {
		dateTimeFormat = t3.utils.time.DateFormats.createDateTimeFormatter(zoneName);
		dateFormat = t3.utils.time.DateFormats.createDateFormatter(zoneName);
		localFormat = t3.utils.time.DateFormats.createLocalFormatter(zoneName);
		zoneFormat = t3.utils.time.DateFormats.createZoneFormatter(zoneName);
	}

	protected void reset(String input) {
		this.input = input;
		this.pos = 0;
		this.quote = 0;
		this.inLineComment = false;
		this.inBlockComment = false;
		this.skipComments = false;
		this.lineStart = 0;
		this.line = 0;
	}

	/**
	 * True only when the trimmed text is exactly one function declaration: "function(a){return
	 * a;}" passes, while the same text followed by "x" fails because atEnd is false after the
	 * closing brace. Null returns false.
	 */
	public static boolean isValid(String json) {
		if (json == null) {
			return false;
		}
		DateParser validator = new DateParser();
		validator.reset(json.trim());
		try {
			validator.parseFunction();
			return validator.atEnd();
		}
		catch (DocumentParseException ex) {
			return false;
		}
	}

	/**
	 * Returns the text from the "function" keyword through the brace that balances the first '{'.
	 * The parameter list is skipped, not parsed.
	 */
	protected String parseFunction() throws DocumentParseException {
		int start = pos;
		if (!input.startsWith("function", pos)) {
			throw new DocumentParseException("Missing 'function' keyword", pos, line + 1, pos - lineStart + 1);
		}
		pos += "function".length();

		if (atEnd()) {
			throw new DocumentParseException("Missing opening '(' of function declaration", pos, line + 1, pos - lineStart + 1);
		}

		// Sanity checks
		int paramEnd = input.indexOf(')', pos);
		// The first ')' after the keyword must come before any '{' or '}', otherwise the parameter
		// list is taken as unclosed.
		int blockStartPos = input.indexOf('{', pos);
		int blockEndPos = input.indexOf('}', pos);
		if (paramEnd == -1 || (blockStartPos >= 0 && blockStartPos < paramEnd) || (blockEndPos >= 0 && blockEndPos < paramEnd)) {
			throw new DocumentParseException("Missing closing ')' of function declaration", pos, line + 1, pos - lineStart + 1);
		}

		// Moves past the ')' while keeping the line count correct for parameters that span lines.
		advanceTo(paramEnd + 1); // Skip parameter section
		skipWhitespace();

		if (atEnd() || input.charAt(pos) != '{') {
			throw new DocumentParseException("Missing opening '{' of function body", pos, line + 1, pos - lineStart + 1);
		}

		int brackets = 0;
		boolean quoted = false;
		boolean inLineComment = false;
		boolean inBlockComment = false;
		char c;
		while (!atEnd()) {
			c = input.charAt(pos);
			// Safe because at least the keyword has been consumed, so pos is at least 1.
			char lastC = input.charAt(pos - 1);

			if (isNewline(c)) {
				line++;
				lineStart = pos + 1;
				// A line comment lasts only to the end of its line.
				inLineComment = false;
			}
			else if (c == '"') {
				// Only double quotes toggle quoting, and not when they follow a backslash or a
				// single quote, so braces in double-quoted strings are ignored.
				if (!inBlockComment && !inLineComment && lastC != '\\' && lastC != '\'') {
					quoted = !quoted;
				}
			}
			else if (c == '/') {
				if (!quoted) {
					if (lastC == '/' && !inBlockComment) {
						inLineComment = true;
					}
					else if (lastC == '*' && inBlockComment) {
						inBlockComment = false;
					}
				}
			}
			else if (c == '*') {
				if (!quoted && lastC == '/' && !inBlockComment && !inLineComment) {
					inBlockComment = true;
				}
			}
			else if (c == '{') {
				if (!quoted && !inBlockComment && !inLineComment) {
					// The loop starts on the opening '{', so the count becomes 1 there;
					// "function(){ if(x){y} }" counts 1, 2, 1, 0 and returns at the last brace.
					brackets++;
				}
			}
			else if (c == '}') {
				if (!quoted && !inBlockComment && !inLineComment) {
					brackets--;
					if (brackets <= 0) {
						String f = input.substring(start, pos + 1);
						// Steps past the closing brace so the caller continues after the function.
						advance();
						return f;
					}
				}
			}

			pos++;
		}

		throw new DocumentParseException("Missing closing '}' of function body", pos, line + 1, pos - lineStart + 1);
	}

	/**
	 * Maps the character after a backslash to what it stands for; 'u' is returned as a marker so
	 * readUntil reads four hex digits, and 0 marks an unknown escape that readUntil keeps
	 * literally.
	 */
	protected char unescape(char c) {
		switch (c) {
			case '"':
				return '"';
			case '\'':
				return '\'';
			case '/':
				return '/';
			case 'b':
				return '\b';
			case 'f':
				return '\f';
			case 'n':
				return '\n';
			case 'r':
				return '\r';
			case 't':
				return '\t';
			case '\\':
				return '\\';
			case 'u':
				return 'u';
			default:
				return 0;
		}
	}

	/**
	 * Expects pos on an opening single or double quote and reads to the same quote character;
	 * because readUntil handles escapes first, 'a\'b' yields a'b.
	 */
	protected String parseString() throws DocumentParseException {
		char c = input.charAt(pos);
		if (c == '"' || c == '\'') { // O.K.
		}
		else {
			throw new DocumentParseException("Illegal string marker", pos, line + 1, pos - lineStart + 1);
		}
		advance();

		Pair<String, Character> pair = readUntil(v -> v == c);
		return pair.getFirst();
	}

	protected char parseUnicode() throws DocumentParseException {
		StringBuilder sb = new StringBuilder();

		int len = 0;
		while (!atEnd() && len < 4) {
			char c = input.charAt(pos);
			if (isNewline(c)) {
				// Newline unexpectedly encountered
				line++;
				lineStart = pos + 1;
				break;
			}
			if (isHexDigit(c)) {
				sb.append(c);
				len++;
			}
			else {
				throw new DocumentParseException("Not a unicode", pos, line + 1, pos - lineStart + 1);
			}
			advance();
		}
		if (len != 4) {
			throw new DocumentParseException("Incomplete unicode", pos, line + 1, pos - lineStart + 1);
		}

		int value;
		try {
			value = Integer.parseInt(sb.toString(), 16);
		}
		catch (NumberFormatException nfe) {
			throw new DocumentParseException("Couldn't parse unicode value: " + nfe.getMessage(), pos, line + 1, pos - lineStart + 1);
		}
		return (char) value;
	}

	/**
	 * Expects pos on the 'D' of Date and skips the keyword without checking it, so callers must
	 * have matched it; whitespace is allowed before '('.
	 */
	protected Date parseDate() throws DocumentParseException {
		// Skip 'Date' & whitespace
		pos += "Date".length();
		skipWhitespace();

		if (atEnd() || input.charAt(pos) != '(') {
			throw new DocumentParseException("Missing opening '(')", pos, line + 1, pos - lineStart + 1);
		}

		advance();
		List<Token> tokens = parseArguments();
		Instant instant = null;
		try {
			instant = DateArguments.toInstant(tokens);
		}
		catch (DateTimeParseException ex) {
			// pos - 1 points at the closing ')' that parseArguments consumed.
			throw new DocumentParseException("Invalid date format: " + ex.getMessage(), pos - 1, line + 1, pos - lineStart + 1);
		}
		if (instant == null) {
			throw new DocumentParseException("Invalid date format", pos - 1, line + 1, pos - lineStart + 1);
		}
		return Date.from(instant);
	}

	public static Instant parseInstant(String str) {
		return parseInstant(str, false);
	}

	/**
	 * Tries IsoDates first; in ISO mode that result is final, even when null. Otherwise text that
	 * parses as a long is taken as epoch milliseconds and wins over the ISO result, so "1000"
	 * gives one second after the epoch. Remaining text goes through the date-time, date, zone and
	 * local formatters in that order, and the first that succeeds wins; null means none matched.
	 */
	private static Instant parseInstant(String str, boolean isoDate) {
		Instant instant = IsoDates.parse(str);
		if (isoDate) {
			return instant;
		}

		try {
			long epochMillis = Long.parseLong(str);
			instant = Instant.ofEpochMilli(epochMillis);
		}
		catch (NumberFormatException nfex) {
			if (instant != null) {
				return instant;
			}
		}

		if (null == instant) {
			try {
				instant = dateTimeFormat.parse(str, Instant::from);
			}
			catch (DateTimeParseException ex) {
			}
		}

		if (null == instant) {
			try {
				instant = dateFormat.parse(str, Instant::from);
			}
			catch (DateTimeParseException ex) {
			}
		}

		if (null == instant) {
			try {
				instant = zoneFormat.parse(str, Instant::from);
			}
			catch (DateTimeParseException ex) {
			}
		}

		if (null == instant) {
			try {
				instant = localFormat.parse(str, Instant::from);
			}
			catch (DateTimeParseException ex) {
			}
		}

		return instant;
	}

	/**
	 * Expects text starting with "ISODate(" and returns null on any failure. pos is set directly
	 * instead of calling reset, so skipComments keeps its default of true here.
	 */
	public static Date parseDate(String s) {
		DateParser parser = new DateParser();
		parser.pos = 0;
		parser.input = s;

		Date date = null;
		try {
			date = parser.parseIsoDate();
		}
		catch (Exception e) {
		}
		return date;
	}

	/**
	 * Skips the keyword without checking it and allows no whitespace before '('. No argument gives
	 * the current time, and one argument is read only by IsoDates.
	 */
	protected Date parseIsoDate() throws DocumentParseException {
		pos += "ISODate".length();

		if (atEnd() || input.charAt(pos) != '(') {
			throw new DocumentParseException("Missing opening '(')", pos, line + 1, pos - lineStart + 1);
		}

		advance();
		List<Token> tokens = parseArguments();
		if (tokens.size() > 1) {
			throw new DocumentParseException("Illegal number of arguments for ISODate", pos - 1, line + 1, pos - lineStart + 1);
		}
		if (tokens.isEmpty()) {
			return new Date();
		}

		Instant instant = parseInstant(tokens.get(0).text, true);
		if (instant == null) {
			throw new DocumentParseException("Invalid date format", pos - 1, line + 1, pos - lineStart + 1);
		}
		return Date.from(instant);
	}

	/**
	 * Expects pos on the opening '/'. Reads the pattern up to the first unescaped '/', then
	 * collects flag letters after it, and compiles the result with java.util.regex.
	 */
	protected Pattern parseRegex() throws DocumentParseException {
		int startPos = pos;
		// The start position is saved so compile errors point at the start of the regex instead of
		// past its flags.
		int startLine = line;
		int startLineStart = lineStart;

		if (input.charAt(pos) != '/') {
			throw new DocumentParseException("Regex must start with a '/'", pos, line + 1, pos - lineStart + 1);
		}
		pos++;
		if (atEnd()) {
			throw new DocumentParseException("Missing closing '/' for regex", pos, line + 1, pos - lineStart + 1);
		}

		// Skip escaped '/'
		int start = pos;
		int end = start;
		while (true) {
			end = input.indexOf('/', end);
			if (end == -1) {
				throw new DocumentParseException("Missing closing '/' for regex", pos, line + 1, pos - lineStart + 1);
			}
			int backslashes = 0;
			// Counts the backslashes right before the candidate slash; the loop stops at the
			// opening '/' at the latest, since that is not a backslash.
			while (input.charAt(end - backslashes - 1) == '\\') {
				backslashes++;
			}
			// For /a\/b/ the slash after "a\" has one backslash, which is odd, so the search moves
			// on to the final slash.
			if (backslashes % 2 == 0) { // Pair, not masking closing slash => Found
				break;
			}
			end++;
		}
		String pattern = input.substring(start, end);
		advanceTo(end + 1);

		// Options / Flags
		int flags = 0;
		while (!atEnd()) {
			char flag = input.charAt(pos);
			int iFlag = FlagCodec.flagValue(flag);
			// Letters that FlagCodec maps to a value are OR-ed into the flags; 'g' and other ASCII
			// letters are consumed and ignored, and the first non-letter ends the flags without
			// being consumed.
			if (iFlag != 0) {
				flags |= iFlag;
			}
			else {
				// Are we in regex options part?
				// We encountered the first unknown character.
				if (flag != 'g' && "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(flag) < 0) { // O.K. for null-char
					if (isNewline(flag)) {
						line++;
						lineStart = pos + 1;
					}
					break;
				}
			}
			advance();
		}

		try {
			pattern = TextUtils.convertRegex(pattern);
			return Pattern.compile(pattern, flags);
		}
		catch (PatternSyntaxException | StringIndexOutOfBoundsException esiobe) {
			throw new DocumentParseException("The provided pattern is not valid: " + (esiobe instanceof PatternSyntaxException ? ((PatternSyntaxException) esiobe).getDescription() : ""), startPos, startLine + 1, startPos - startLineStart + 1);
		}
		catch (IllegalArgumentException iae) {
			throw new DocumentParseException("Could not compile regex", startPos, startLine + 1, startPos - startLineStart + 1);
		}
	}

	/**
	 * Needs exactly one argument, parsed with Integer.parseInt whether or not it was quoted;
	 * NumberInt(3000000000) overflows the int range and fails as an illegal value.
	 */
	protected Integer parseNumberInt() throws DocumentParseException {
		// Skip 'NumberInt' & whitespace
		pos += "NumberInt".length();
		skipWhitespace();

		if (atEnd() || input.charAt(pos) != '(') {
			throw new DocumentParseException("Expecting a '(' for NumberInt", pos, line + 1, pos - lineStart + 1);
		}

		advance();
		List<Token> tokens = parseArguments();
		if (tokens.isEmpty()) {
			throw new DocumentParseException("Missing parameter for NumberInt", pos - 1, line + 1, pos - lineStart + 1);
		}
		if (tokens.size() > 1) {
			throw new DocumentParseException("Too many parameters", pos - 1, line + 1, pos - lineStart + 1);
		}

		String number = tokens.get(0).text;
		try {
			return Integer.parseInt(number);
		}
		catch (NumberFormatException nfe) {
			throw new DocumentParseException("Illegal value for NumberInt", pos - 1, line + 1, pos - lineStart + 1);
		}
	}

	/**
	 * Like parseNumberInt but parsed with Long.parseLong.
	 */
	protected Long parseNumberLong() throws DocumentParseException {
		// Skip 'NumberLong' & whitespace
		pos += "NumberLong".length();
		skipWhitespace();

		if (atEnd() || input.charAt(pos) != '(') {
			throw new DocumentParseException("Expecting a '(' for NumberLong", pos, line + 1, pos - lineStart + 1);
		}

		advance();
		List<Token> tokens = parseArguments();
		if (tokens.isEmpty()) {
			throw new DocumentParseException("Missing parameter for NumberLong", pos - 1, line + 1, pos - lineStart + 1);
		}
		if (tokens.size() > 1) {
			throw new DocumentParseException("Too many parameters", pos - 1, line + 1, pos - lineStart + 1);
		}

		String number = tokens.get(0).text;
		try {
			return Long.parseLong(number);
		}
		catch (NumberFormatException nfe) {
			throw new DocumentParseException("Illegal value for NumberLong", pos - 1, line + 1, pos - lineStart + 1);
		}
	}

	/**
	 * Needs exactly one argument.
	 */
	protected Decimal128 parseNumberDecimal() throws DocumentParseException {
		// Skip 'NumberDecimal' & whitespace
		pos += "NumberDecimal".length();
		skipWhitespace();

		if (atEnd() || input.charAt(pos) != '(') {
			throw new DocumentParseException("Expecting a '(' for NumberDecimal", pos, line + 1, pos - lineStart + 1);
		}

		advance();
		List<Token> tokens = parseArguments();
		if (tokens.isEmpty()) {
			throw new DocumentParseException("Missing parameter for NumberDecimal", pos - 1, line + 1, pos - lineStart + 1);
		}
		if (tokens.size() > 1) {
			throw new DocumentParseException("Too many parameters", pos - 1, line + 1, pos - lineStart + 1);
		}

		Token token = tokens.get(0);
		try {
			// Quoted text keeps its full decimal precision.
			if (token.quoted) {
				return Decimal128.parse(token.text);
			}
			else {
				// Unquoted text goes through a double first, so digits beyond double precision are
				// rounded away before conversion.
				return Decimal128.parse(Double.toString(Double.parseDouble(token.text)));
			}
		}
		catch (NumberFormatException nfe) {
			throw new DocumentParseException("Illegal value for NumberDecimal", pos - 1, line + 1, pos - lineStart + 1);
		}
	}

	/**
	 * Takes the longest run of number characters. Text with an exponent is always a Double; with
	 * intNumbers set, text without a dot becomes an Integer, or a Long when outside the int range
	 * (3000000000 gives a Long); otherwise the value is a Double.
	 */
	protected Object parseNumber() throws DocumentParseException {
		int startPos = pos;
		skipNumber();
		String value = input.substring(startPos, pos);
		try {
			if (value.contains("e") || value.contains("E")) {
				return Double.parseDouble(value);
			}
			else if (intNumbers) {
				if (value.contains(".")) {
					return Double.parseDouble(value);
				}
				else {
					long v = Long.parseLong(value);
					if (v > Integer.MAX_VALUE || v < Integer.MIN_VALUE) {
						return v;
					}
					return (int) v;
				}
			}
			else {
				return Double.parseDouble(value);
			}
		}
		catch (NumberFormatException ex) {
			// A run such as "1-2" passes skipNumber but fails here.
			throw new DocumentParseException("Illegal number value", pos, line + 1, pos - lineStart + 1);
		}
	}

	protected void skipNumber() {
		int len = input.length();
		while (pos < len) {
			char chr = input.charAt(pos);
			if (isNewline(chr)) {
				line++;
				lineStart = pos + 1;
			}
			if (isNumberChar(chr)) {
				advance();
			}
			else {
				return;
			}
		}
	}

	/**
	 * Returns null at end of input. A quoted key runs to its matching quote; an unquoted key runs
	 * to a blank, ':' or '}' and may not contain a dot or any of the listed punctuation. Both
	 * forms must then be followed by ':', which is consumed.
	 */
	protected String parseKey() throws DocumentParseException {
		skipWhitespace();

		if (atEnd()) {
			return null;
		}

		boolean quoted = false;
		char c = input.charAt(pos);

		Predicate<Character> predicate;
		if (c == '"' || c == '\'') {
			quoted = true;
			predicate = (v) -> v == c;
			advance();
		}
		else {
			predicate = (v) -> isBlank(v) || v == ':' || v == '}';
		}

		Pair<String, Character> pair = readUntil(predicate);
		String key = pair.getFirst();
		Character terminator = pair.getSecond();

		// An empty quoted key is accepted; only an unquoted key must be non-empty.
		if (!quoted && key.isEmpty()) {
			throw new DocumentParseException("No key detected", pos, line + 1, pos - lineStart + 1);
		}

		if (!quoted) {
			if (key.indexOf('.') >= 0) {
				throw new DocumentParseException("Field names in dot notation need to be in quotes", pos, line + 1, pos - lineStart + 1);
			}
			if (TextUtils.containsAny(key, "^\u00B0!\"§%&/()=?´`[]{\\*+'#-,;<>")) {
				throw new DocumentParseException("Field names containing special characters/punctuation need to be in quotes", pos, line + 1, pos - lineStart + 1);
			}
		}

		if (terminator == '}') {
			throw new DocumentParseException("Detected key without value", pos, line + 1, pos - lineStart + 1);
		}

		// For "a:1" the ':' already ended the key and was consumed by readUntil.
		if (terminator == ':') {
			return key;
		}
		else {
			// For "a : 1" the key ended at the space, and for a quoted key it ended at the quote,
			// so the ':' is still ahead.
			skipWhitespace();
			if (atEnd() || input.charAt(pos) != ':') {
				throw new DocumentParseException("Expected a ':' after key", pos, line + 1, pos - lineStart + 1);
			}
			advance();
		}
		return key;
	}

	/**
	 * Returns the whole source with escape sequences resolved, so a backslash-t becomes a tab,
	 * while an unknown escape such as backslash-q is kept as written.
	 */
	public String parse(String source) throws DocumentParseException {
		reset(source);
		return parseWhole().getFirst();
	}

	private Pair<String, Character> parseWhole() throws DocumentParseException {
		return readUntil(null);
	}

	/**
	 * Collects characters until the predicate matches, consumes the terminator and returns it with
	 * the text. A null predicate reads to the end and returns (char) 0 as the terminator. Escapes
	 * are handled before the predicate is tested, so an escaped terminator stays in the text;
	 * reaching the end with a predicate fails as unterminated.
	 */
	private Pair<String, Character> readUntil(Predicate<Character> predicate) throws DocumentParseException {
		StringBuilder sb = new StringBuilder();
		while (!atEnd()) {
			char c = input.charAt(pos);
			if (isNewline(c)) {
				line++;
				lineStart = pos + 1;
			}
			// Handle escaped characters
			if (c == '\\') {
				advance();
				if (atEnd()) {
					throw new DocumentParseException("Unterminated string", pos, line + 1, pos - lineStart + 1);
				}
				char escapedChar = input.charAt(pos);
				escapedChar = unescape(escapedChar);

				if (escapedChar == 0) { // invalid escape sequence; keep as-is
					sb.append('\\');
					sb.append(input.charAt(pos));
					advance();
					continue;
				}
				else if (escapedChar == 'u') { // handle Unicode sequences separately
					advance();
					char unicodeChar = parseUnicode();
					sb.append(unicodeChar);
					continue;
				}
				else {
					if (isNewline(escapedChar)) {
						line++;
						lineStart = pos + 1;
					}
					sb.append(escapedChar);
					advance();
					continue;
				}
			}

			if (predicate != null && predicate.test(c)) {
				advance();
				return new Pair<>(sb.toString(), c);
			}

			sb.append(c);
			advance();
		}

		if (predicate != null) {
			throw new DocumentParseException("Unterminated string", pos, line + 1, pos - lineStart + 1);
		}
		return new Pair<>(sb.toString(), (char) 0);
	}

	/**
	 * Commas are just skipped, so "(,,)" gives an empty list and "(1,,2)" gives two tokens; the
	 * closing ')' is consumed before returning.
	 */
	protected List<Token> parseArguments() throws DocumentParseException {
		// In this method, the opening '(' has already been consumed!
		List<Token> tokens = new ArrayList<>();
		while (!atEnd()) {
			skipWhitespace();

			if (atEnd()) {
				throw new DocumentParseException("Missing closing ')'", pos, line + 1, pos - lineStart + 1);
			}

			char c = input.charAt(pos);
			if (c == ',') {
				advance();
			}
			else if (c == ')') {
				advance();
				return tokens;
			}
			else {
				Token token = parseArgument();
				tokens.add(token);
			}
		}
		throw new DocumentParseException("Expecting closing ')'", pos, line + 1, pos - lineStart + 1);
	}

	/**
	 * A quoted argument is read with escapes resolved. An unquoted one is taken raw up to a blank,
	 * ',' or ')', which is left for parseArguments; reaching the end first is an error because ')'
	 * is still required.
	 */
	protected Token parseArgument() throws DocumentParseException {
		skipWhitespace();

		if (atEnd()) {
			throw new DocumentParseException("Unexpected end of JSON text", pos, line + 1, pos - lineStart + 1);
		}
		Token t = new Token();
		char c = input.charAt(pos);
		if (c == '"' || c == '\'') {
			t.quoted = true;
			t.text = parseString();
		}
		else {
			t.quoted = false;
			int start = pos;
			skipUntil(v -> isBlank(v) || v == ',' || v == ')');
			if (atEnd()) {
				throw new DocumentParseException("Unexpected end of function argument", pos, line + 1, pos - lineStart + 1);
			}
			t.text = input.substring(start, pos);
		}
		return t;
	}

	/**
	 * Adds three no-break spaces that Character.isWhitespace does not count as whitespace.
	 */
	protected static boolean isBlank(char chr) {
		if (Character.isWhitespace(chr)) {
			return true;
		}
		if (isNbsp(chr)) {
			return true;
		}
		return false;
	}

	private static boolean isNbsp(char c) {
		if (c == '\u00A0') { // No-Break Space
			return true;
		}
		if (c == '\u202F') { // Narrow No-Break Space
			return true;
		}
		if (c == '\u2007') { // Figure Space
			return true;
		}
		return false;
	}

	/**
	 * Accepts signs, dot and 'E' at any position; the order of these characters is checked only
	 * when the value is parsed.
	 */
	protected static boolean isNumberChar(char c) {
		return "-+.0123456789Ee".indexOf(c) >= 0;
	}

	protected static boolean isHexDigit(char chr) {
		return "0123456789abcdefABCDEF".indexOf(chr) >= 0;
	}

	/**
	 * Only '\n' ends a line, so a CRLF pair counts as one line.
	 */
	protected static boolean isNewline(char chr) {
		return (chr == '\n');
	}

	protected void skipWhitespace() {
		while (!atEnd()) {
			char c = input.charAt(pos);
			if (isNewline(c)) {
				line++;
				lineStart = pos + 1;
			}
			if (isBlank(c)) {
				advance();
			}
			else {
				return;
			}
		}
	}

	/**
	 * Stops on the first matching character without consuming it.
	 */
	protected void skipUntil(Predicate<Character> predicate) {
		while (!atEnd()) {
			char c = input.charAt(pos);
			if (isNewline(c)) {
				line++;
				lineStart = pos + 1;
			}
			if (predicate.test(c)) {
				return;
			}
			else {
				advance();
			}
		}
	}

	protected boolean atEnd() {
		return pos >= input.length();
	}

	/**
	 * Moves forward only, never past the end of input, counting each newline it passes.
	 */
	protected void advanceTo(int newPos) throws DocumentParseException {
		final int len = input.length();
		if (pos < 0) {
			throw new DocumentParseException("Illegal state", pos, line + 1, pos - lineStart + 1);
		}
		while (pos < newPos && pos < len) {
			if (isNewline(input.charAt(pos))) {
				line++;
				lineStart = pos + 1;
			}
			pos++;
		}
	}

	protected void advance() {
		final int len = input.length();

		pos++;

		if (pos < 0) {
			pos = 0;
		}

		if (!skipComments) {
			return;
		}

		// Skip through the following comments (inline or block) and return when reached right ahead of the beginning " of the next string or "
		while (pos < len) {
			char cc = input.charAt(pos);
			final char next;
			if (pos + 1 < len) {
				next = input.charAt(pos + 1);
			}
			else {
				next = 0;
			}
			if (inLineComment) {
				if (isNewline(cc)) {
					inLineComment = false;
					return;
				}
			}
			else if (inBlockComment) {
				if (cc == '*' && next == '/') { // Comment terminates
					inBlockComment = false;
					pos++;
				}
				else if (isNewline(cc)) {
					line++;
					lineStart = pos + 1;
				}
			}
			else {
				if (quote != 0) { // Do not react to any token in a quoted string
					if (cc != quote) {
						return;
					}
					// A quote preceded by an odd number of backslashes does not close the string.
					if (!isEscaped()) { // Ending quote
						quote = 0;
					}
					return;
				}
				else if (cc == '"' && !isEscaped()) { // Start quote
					quote = '"';
					return;
				}
				else if (cc == '\'' && !isEscaped()) { // Start quote
					quote = '\'';
					return;
				}
				else if (cc == '/' && next == '/' && !isEscaped()) {
					pos++;
					inLineComment = true;
				}
				else if (cc == '/' && next == '*' && !isEscaped()) {
					pos++;
					inBlockComment = true;
				}
				else {
					return;
				}
			}

			pos++;
		}
	}

	/**
	 * An odd run of backslashes before pos means the character is escaped; for \\" the two
	 * backslashes cancel out, so the quote is not escaped.
	 */
	private boolean isEscaped() {
		int nBackslashes = 0;
		int i = pos - 1;
		while (i >= 0 && input.charAt(i) == '\\') {
			nBackslashes++;
			i--;
		}
		return nBackslashes % 2 == 1;
	}
}
