package t3.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.io.input.BOMInputStream;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * Text helpers shared by the whole application: null handling, counts with nouns, sizes,
 * durations, regex escaping and small file reads and writes.
 */
public final class TextUtils {

	/**
	 * Each unit is 1024 times the one before.
	 */
	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };

	/**
	 * Includes '/', so an escaped text can also sit inside a /.../ regex literal.
	 */
	private static final String REGEX_SPECIALS = "\\^$.|?*+()[]{}/";

	private TextUtils() {
	}

	// ---- null and emptiness ----

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String toStringOrEmpty(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String safeToString(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String asString(Object o) {
		return o == null ? null : o.toString();
	}

	public static String asText(Object o) {
		return o == null ? null : o.toString();
	}

	public static String toText(Object o) {
		return o == null ? "" : o.toString();
	}

	/** Text for a label or cell: null shows as an empty string. */
	public static String displayText(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String toDisplayText(Object o) {
		return displayText(o);
	}

	public static String toDisplayString(Object o) {
		return displayText(o);
	}

	/** Label text: '&' is doubled so SWT does not take it for a mnemonic. */
	public static String toLabelText(String s) {
		// "Tom & Jerry" becomes "Tom && Jerry". Without doubling, SWT would underline the next
		// letter.
		return s == null ? "" : s.replace("&", "&&");
	}

	/** Tooltip text: mnemonic ampersands doubled in labels are made single again. */
	public static String toTooltip(String s) {
		// Only doubled ampersands change, and a single "&" is left as is.
		return s == null ? "" : s.replace("&&", "&");
	}

	/** Text shown on one line: line breaks and tabs are shown escaped. */
	public static String escapeText(String s) {
		if (s == null) {
			return "";
		}
		// Backslashes are escaped first, so a literal backslash-n in the text gives "\\n" and
		// stays distinct from a real line break.
		return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
	}

	// ---- comparison ----

	public static int compare(String a, String b) {
		// null sorts before any string.
		return StringUtils.compare(a, b);
	}

	/** Compares as text; null and empty are equal. */
	public static int compareValues(Object a, Object b) {
		// Numbers compare as text, so 10 sorts before 9.
		return StringUtils.compare(toStringOrEmpty(a), toStringOrEmpty(b));
	}

	public static boolean containsAny(String s, String chars) {
		return StringUtils.containsAny(s, chars);
	}

	// ---- normalizing ----

	/** Line endings become "\n" and tabs become four spaces; null becomes an empty string. */
	public static String normalize(String s) {
		if (s == null) {
			return "";
		}
		// "\r\n" is replaced before a lone '\r', so a Windows line ending gives one "\n", not two.
		return s.replace("\r\n", "\n").replace('\r', '\n').replace("\t", "    ");
	}

	/** Line endings become "\n"; null becomes an empty string. */
	public static String normalizeText(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("\r\n", "\n").replace('\r', '\n');
	}

	/** Every run of whitespace becomes one space, and the ends are trimmed. */
	public static String normalizeWhitespace(String s) {
		if (s == null) {
			return "";
		}
		// Without flags, "\s" matches only ASCII whitespace. "  a \t b\n" gives "a b".
		return s.trim().replaceAll("\\s+", " ");
	}

	public static String collapseWhitespace(String s) {
		return normalizeWhitespace(s);
	}

	/** A name as typed: trimmed, surrounding quotes removed. */
	public static String normalizeName(String s) {
		if (s == null) {
			return null;
		}
		// Trimmed before unquoting, so ' "x" ' gives x. Only one pair of quotes is removed.
		return unquote(s.trim());
	}

	/** A host name: trimmed and lower case, IPv6 brackets removed. */
	public static String normalizeHost(String host) {
		if (host == null) {
			return null;
		}
		// Locale.ROOT keeps lower-casing the same in every user locale.
		String h = host.trim().toLowerCase(Locale.ROOT);
		// "[::1]" gives "::1". Brackets are removed only as a pair.
		if (h.startsWith("[") && h.endsWith("]")) {
			h = h.substring(1, h.length() - 1);
		}
		return h;
	}

	/** Removes one pair of matching single or double quotes around the text. */
	public static String unquote(String s) {
		// A lone quote is left as is, and so are mismatched quotes such as 'x".
		if (s != null && s.length() >= 2) {
			char first = s.charAt(0);
			char last = s.charAt(s.length() - 1);
			if ((first == '"' || first == '\'') && first == last) {
				return s.substring(1, s.length() - 1);
			}
		}
		return s;
	}

	public static String capitalize(String s) {
		return StringUtils.capitalize(s);
	}

	/** Appends " (2)", " (3)"... to the name until it is not among the taken names. */
	public static String makeUnique(String name, Collection<String> taken) {
		if (!taken.contains(name)) {
			return name;
		}
		// Numbering starts at 2, with the bare name counting as the first. If "a" and "a (2)" are
		// taken, the result is "a (3)".
		int i = 2;
		while (taken.contains(name + " (" + i + ")")) {
			i++;
		}
		return name + " (" + i + ")";
	}

	// ---- shortening ----

	/** Cuts the text to at most maxLength characters, the last three of which become "...". */
	public static String abbreviate(String s, int maxLength) {
		return abbreviate(s, maxLength, "...");
	}

	public static String abbreviate(String s, int maxLength, String marker) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		// When there is no room for the marker, the text is cut without it: ("abcdef", 2) gives
		// "ab".
		if (maxLength <= marker.length()) {
			return s.substring(0, maxLength);
		}
		// ("abcdefgh", 6) gives "abc...", exactly maxLength characters.
		return s.substring(0, maxLength - marker.length()) + marker;
	}

	/** Cuts the text to maxLength characters and adds "..." when anything was cut. */
	public static String truncate(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		// The marker is added after the cut, so the result can be maxLength + 3 long: ("abcdef",
		// 4) gives "abcd...".
		return s.substring(0, Math.max(0, maxLength)) + "...";
	}

	// ---- joining ----

	public static String join(Collection<?> items, String separator, String lastSeparator) {
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = items.iterator();
		int i = 0;
		int n = items.size();
		while (it.hasNext()) {
			Object item = it.next();
			if (i > 0) {
				// Only the gap before the final item uses lastSeparator: [a, b, c] with ", " and "
				// and " gives "a, b and c", and [a, b] gives "a and b".
				sb.append(i == n - 1 ? lastSeparator : separator);
			}
			sb.append(item);
			i++;
		}
		return sb.toString();
	}

	/** Joins at most limit items. */
	public static String joinLimited(String separator, Collection<?> items, int limit) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Object item : items) {
			// A limit of 0 gives "". A negative limit never matches i, so every item is joined.
			if (i == limit) {
				break;
			}
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(item);
			i++;
		}
		return sb.toString();
	}

	// ---- counts and plurals ----

	private static String plural(String noun) {
		if (noun == null || noun.isEmpty()) {
			return noun;
		}
		String lower = noun.toLowerCase(Locale.ROOT);
		// The suffix is upper case only when the last two letters are, so "BOX" gives "BOXES" and
		// "Box" gives "Boxes".
		boolean upper = Character.isUpperCase(noun.charAt(noun.length() - 1)) && noun.length() > 1
				&& Character.isUpperCase(noun.charAt(noun.length() - 2));
		String suffix;
		String stem = noun;
		// "index" gives "indexes" and "match" gives "matches".
		if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("ch") || lower.endsWith("sh")) {
			suffix = "es";
		} else if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
			stem = noun.substring(0, noun.length() - 1);
			suffix = "ies";
		} else {
			suffix = "s";
		}
		return stem + (upper ? suffix.toUpperCase(Locale.ROOT) : suffix);
	}

	/** The plural form of a noun. */
	public static String pluralize(String noun) {
		return plural(noun);
	}

	/** The noun alone, in plural unless the count is one. */
	public static String pluralize(String noun, long count) {
		// Zero and negative counts take the plural: "0 documents".
		return count == 1 ? noun : plural(noun);
	}

	/** The noun in singular or plural form. */
	public static String pluralize(String noun, boolean singular) {
		return singular ? noun : plural(noun);
	}

	/** The count followed by the noun, in plural unless the count is one: "3 tasks". */
	public static String pluralize(long count, String noun) {
		return count + " " + pluralize(noun, count);
	}

	public static String plural(String noun, long count) {
		return pluralize(noun, count);
	}

	public static String singularOrPlural(String noun, boolean singular) {
		return pluralize(noun, singular);
	}

	/** "s" unless the count is one, appended to the given text. */
	public static String pluralSuffix(String noun, long count) {
		return pluralize(noun, count);
	}

	public static String countOf(long count, String noun) {
		return formatCount(count, noun);
	}

	public static String countWithNoun(long count, String noun) {
		return formatCount(count, noun);
	}

	/** The count with grouping separators followed by the noun: "1,234 documents". */
	public static String formatCount(long count, String noun) {
		return formatCount(count) + " " + pluralize(noun, count);
	}

	/** The count with grouping separators: "1,234". */
	public static String formatCount(long count) {
		// Locale.US fixes the grouping comma whatever the user's locale: 1234567 gives
		// "1,234,567".
		return NumberFormat.getIntegerInstance(Locale.US).format(count);
	}

	/** The label in plural form unless the count is one, without the count. */
	public static String formatCountLabel(String label, long count) {
		return pluralize(label, count);
	}

	public static String countLabel(String label, long count) {
		return pluralize(label, count);
	}

	// ---- numbers ----

	private static DecimalFormat decimalFormat(String pattern) {
		// US symbols keep the decimal point a '.' in every locale.
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
	}

	/** A number with at most two decimals: 0.5 gives "0.5", 12 gives "12". */
	public static String format(double value) {
		// DecimalFormat rounds half-even by default: 1234.567 gives "1,234.57".
		return decimalFormat("#,##0.##").format(value);
	}

	public static String format(String text) {
		return text == null ? "" : text;
	}

	public static String formatDouble(double value) {
		return format(value);
	}

	public static String formatDecimal(double value) {
		return format(value);
	}

	public static String formatNumber(Number value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Double || value instanceof Float) {
			return format(value.doubleValue());
		}
		// Other Number types are cut to a long, so a BigDecimal 2.7 gives "2".
		return NumberFormat.getIntegerInstance(Locale.US).format(value.longValue());
	}

	/** A probability between 0 and 1 as a percentage: 0.256 gives "25.6%". */
	public static String formatProbability(double probability) {
		// There is no grouping, and values above 1 are not capped: 12.5 gives "1250%".
		return decimalFormat("0.##").format(probability * 100) + "%";
	}

	/** Parses an integer or decimal number; null when the text is not a number. */
	public static Number parseNumber(String text) {
		if (text == null) {
			return null;
		}
		String t = text.trim();
		try {
			// Long is tried first, so "42" stays integral. "1.5", "1e3" and "NaN" fall through to
			// Double.
			return Long.valueOf(t);
		} catch (NumberFormatException e) {
			try {
				return Double.valueOf(t);
			} catch (NumberFormatException e2) {
				return null;
			}
		}
	}

	/** A byte count in the largest unit that keeps the value at least 1: "1.5 MB". */
	public static String formatBytes(long bytes) {
		// Values below 1024 in magnitude show as whole bytes, without decimals.
		if (bytes < 1024 && bytes > -1024) {
			return bytes + " B";
		}
		double value = bytes;
		int unit = 0;
		// 1572864 is divided twice to give "1.5 MB". Even Long.MAX_VALUE reaches only about "8
		// EB". The sign is kept: -2048 gives "-2 KB".
		while (Math.abs(value) >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return decimalFormat("0.##").format(value) + " " + SIZE_UNITS[unit];
	}

	public static String formatBytes(Number bytes) {
		return bytes == null ? "" : formatBytes(bytes.longValue());
	}

	public static String formatSize(long bytes) {
		return formatBytes(bytes);
	}

	public static String formatSize(Number bytes) {
		return formatBytes(bytes);
	}

	// ---- time ----

	/** A duration as "1h 2m 3s", with milliseconds ("3s 45ms") when asked for. */
	public static String formatDuration(Duration duration, boolean showMilliseconds) {
		return formatMillis(duration.toMillis(), showMilliseconds);
	}

	public static String formatMillis(long millis, boolean showMilliseconds) {
		// Hours do not wrap into days, so 90000000 ms gives "25h 0m 0s".
		long hours = millis / 3_600_000;
		long minutes = (millis / 60_000) % 60;
		long seconds = (millis / 1000) % 60;
		long ms = millis % 1000;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("h ");
		}
		// Minutes show whenever hours do, even at zero.
		if (hours > 0 || minutes > 0) {
			sb.append(minutes).append("m ");
		}
		// Seconds always show, so 500 ms gives "0s", or "0s 500ms" with milliseconds.
		sb.append(seconds).append('s');
		if (showMilliseconds) {
			sb.append(' ').append(ms).append("ms");
		}
		return sb.toString();
	}

	public static String formatDate(Date date) {
		// A new SimpleDateFormat is made on each call, because a shared instance is not thread
		// safe. The output is the English month name, then the day and the year.
		return date == null ? "" : new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(date);
	}

	// ---- regex ----

	/** Escapes every regex metacharacter with a backslash. */
	public static String escapeRegex(String s) {
		// "a.b" gives "a\.b". A null argument throws NullPointerException.
		StringBuilder sb = new StringBuilder(s.length() + 8);
		for (char c : s.toCharArray()) {
			if (REGEX_SPECIALS.indexOf(c) >= 0) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/** Reverses escapeRegex: a backslash before a metacharacter is removed. */
	public static String unescapeRegex(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only a backslash before a metacharacter is removed; "\d" stays as it is.
			if (c == '\\' && i + 1 < s.length() && REGEX_SPECIALS.indexOf(s.charAt(i + 1)) >= 0) {
				c = s.charAt(++i);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Turns a JavaScript/PCRE regex into Java syntax: "\/" becomes "/", and the "\Z"
	 * and "\z" anchors take their Java meaning.
	 */
	public static String toJavaPattern(String pattern) {
		StringBuilder sb = new StringBuilder(pattern.length());
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A trailing lone backslash is copied unchanged. Escapes other than "\/" keep their
			// backslash.
			if (c == '\\' && i + 1 < pattern.length()) {
				char n = pattern.charAt(++i);
				if (n == '/') {
					sb.append('/');
				} else {
					sb.append('\\').append(n);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String convertRegex(String pattern) {
		return toJavaPattern(pattern);
	}

	// ---- escaping ----

	public static String escapeJavaScript(String s) {
		return s == null ? "" : StringEscapeUtils.escapeEcmaScript(s);
	}

	public static boolean isValidEmail(String email) {
		// Surrounding spaces are ignored.
		return email != null && EmailValidator.getInstance().isValid(email.trim());
	}

	/** A short description of a value: its type and, for arrays, its length. */
	public static String describe(Object value) {
		if (value == null) {
			return "null";
		}
		// A Binary shows its subtype and length rather than its bytes.
		if (value instanceof org.bson.types.Binary) {
			org.bson.types.Binary b = (org.bson.types.Binary) value;
			return "subtype " + b.getType() + ", " + b.length() + " bytes";
		}
		return value.getClass().getSimpleName() + ": " + value;
	}

	// ---- files ----

	public static void writeFile(String path, String text) throws IOException {
		writeFile(Paths.get(path), text);
	}

	public static void writeFile(Path path, String text) throws IOException {
		// Files.write creates the file or empties an existing one first. null writes an empty
		// file, and no byte order mark is added.
		Files.write(path, nullToEmpty(text).getBytes(StandardCharsets.UTF_8));
	}

	public static void writeFile(File file, String text) throws IOException {
		writeFile(file.toPath(), text);
	}

	public static byte[] readBytes(Path path) throws IOException {
		return Files.readAllBytes(path);
	}

	/** UTF-8 text of the bytes, without a leading byte order mark. */
	public static String bytesToString(byte[] bytes) {
		String s = new String(bytes, StandardCharsets.UTF_8);
		// Only one leading byte order mark is removed.
		return s.startsWith("\uFEFF") ? s.substring(1) : s;
	}

	/** A UTF-8 reader over the stream; a byte order mark is skipped unless keepBom is set. */
	public static Reader createReader(InputStream in, boolean keepBom) throws IOException {
		// BOMInputStream built this way detects only the UTF-8 byte order mark.
		InputStream source = keepBom ? in : new BOMInputStream(in);
		return new InputStreamReader(source, StandardCharsets.UTF_8);
	}

	/** Writes the text to a new temporary file and returns it. */
	public static File createTempFile(String text, String prefix, String suffix) throws IOException {
		// The file is not deleted here, so the caller owns it.
		File file = File.createTempFile(prefix, suffix);
		writeFile(file, text);
		return file;
	}
}
