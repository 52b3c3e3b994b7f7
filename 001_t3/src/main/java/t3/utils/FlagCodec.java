package t3.utils;

import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FlagCodec {

    private FlagCodec(){}

	/**
	 * A LinkedHashMap keeps the insertion order, so toFlagString always writes the letters in
	 * alphabetical order.
	 */
	static Map flagBits = new LinkedHashMap();
	static {
	    flagBits.put('c', Pattern.CANON_EQ);
	    flagBits.put('d', Pattern.UNIX_LINES);
	    flagBits.put('i', Pattern.CASE_INSENSITIVE);
	    flagBits.put('m', Pattern.MULTILINE);
	    flagBits.put('s', Pattern.DOTALL);
	    flagBits.put('t', Pattern.LITERAL);
	    flagBits.put('u', Pattern.UNICODE_CASE);
	    flagBits.put('x', Pattern.COMMENTS);
	}

    public static int flagValue(char flag){
		// A letter that is not in the map gives 0, meaning no flag.
		return ((Integer) flagBits.getOrDefault(flag, 0)).intValue();
	}

	/**
	 * Convert Pattern compilation flags to a string representation where each
	 * lowercase letter corresponds to a flag.
	 *
	 * @param bits Compilation flags
	 */
	public static String toFlagString(int bits) {
		StringWriter writer = new StringWriter(8);
		flagBits.forEach((k, v) ->
		{
			if ((bits & ((Integer) v).intValue()) != 0) {
				writer.write((char) k);
			}
		});
		return writer.toString();
	}

	/**
	 * Take an input string and interpret each character as a flag, returning a
	 * bit flag for the regular expression engine.
	 */
	public static int parseFlags(String input) {
		int result = 0;
		char[] chars = input.toCharArray();
		for (char ch : chars) {
		    int lookup = flagValue(ch);
			if (lookup != 0) {
				result |= lookup;
			}
		}
		return result;
	}
}
