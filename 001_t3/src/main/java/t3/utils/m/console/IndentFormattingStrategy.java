/*
 * Reformats code text in a single pass over its characters: whitespace outside quoted text is
 * dropped, and braces, brackets, commas and colons are re-spaced. With a line-break string it adds
 * a break and one more indent level after each '{' and '[', adds a break after each ',', and
 * closes blocks on their own line; with null it keeps everything on one line. The formatter entry
 * point and formatSource both use "\r\n", while formatLines with true passes null and gives
 * one-line output.
 */
package t3.utils.m.console;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.formatter.ContextBasedFormattingStrategy;

public class IndentFormattingStrategy extends ContextBasedFormattingStrategy {

	private final String indent;

	public IndentFormattingStrategy(int indent) {
		this.indent = StringUtils.repeat(' ', indent);
	}

	@Override
	public String format(String content, boolean isLineStart, String indentation, int[] positions) {
		// The indentation and positions arguments are not used; the result depends only on the
		// content and the configured indent width.
		return reformatBraces(content, "\r\n", indent);
	}

	public String formatSource(String src) {
		return formatLines(src, false);
	}

	public String formatLines(String src, boolean breakLines) {
		// true selects the single-line mode, false the broken-lines mode.
		return reformatBraces(src, breakLines ? null : "\r\n", indent);
	}

	public static String formatCode(String src, int indent) {
		return new IndentFormattingStrategy(indent).formatSource(src);
	}

	private static String reformatBraces(String src, String lineBreak, String indent) {
		StringBuffer b = new StringBuffer();
		char c, lastNonWS = 0;
		char separator = 0;
		boolean escaped = false;
		boolean lastWasBreak = true;
		int count = 0;
		int blockDepth = 0;
		boolean inNestedBlock = false;
		// Text between two equal characters from this set counts as a string, so a pair of slashes
		// is treated like quotes and its contents are copied as they are.
		String separators = "\"'/";
		int srcLen = src.length();
		for (int si = 0; si < srcLen; ++si) {
			c = src.charAt(si);
			// A backslash toggles escaping only inside a string, so a doubled backslash does not
			// escape the quote that follows.
			if (separator != 0 && c == '\\') {
				escaped = !escaped;
			}
			if (separators.indexOf(c) >= 0) {
				if (escaped) {
					escaped = false;
				}
				else if (separator == 0) {
					separator = c;
				}
				else if (separator == c) {
					separator = 0;
				}
			}
			boolean isString = separator != 0;
			if (c == '(' && !isString) {
				b.append(c);
				// Inside parentheses, braces, brackets and commas stay inline, as in the
				// single-line mode.
				inNestedBlock = (++count > 0);
			}
			else if (c == ')' && !isString) {
				b.append(c);
				inNestedBlock = (--count > 0);
			}
			else if (c == '{' && !isString) {
				if (lineBreak == null || inNestedBlock) {
					b.append(c);
					b.append(' ');
					lastWasBreak = false;
				}
				else {
					b.append(c);
					b.append(lineBreak);
					lastWasBreak = true;
					for (int i = ++blockDepth; i > 0; --i) {
						b.append(indent);
					}
				}
			}
			else if (c == '}' && !isString) {
				if (lineBreak == null || inNestedBlock) {
					if (lineBreak == null && lastNonWS != ' ') {
						b.append(' ');
					}
					b.append(c);
					lastWasBreak = false;
				}
				else {
					// Going below depth zero on an unbalanced close resets the depth to zero. If
					// the output ends in a break plus indent, one indent unit is cut so the brace
					// sits at the outer level: "{a:1}" with a two-space indent gives "{\r\n  a :
					// 1\r\n}", and on one line "{ a : 1 }".
					if (--blockDepth >= 0) {
						if (lastWasBreak) {
							b.delete(b.length() - indent.length(), b.length());
						}
						else {
							b.append(lineBreak);
							for (int i = blockDepth; i > 0; --i) {
								b.append(indent);
							}
						}
					}
					else
						blockDepth = 0;
					b.append(c);
					lastWasBreak = false;
				}
			}
			else if (c == ':' && !isString) {
				// A colon always gets a space after it, and one before unless the output already
				// ends in a space.
				if (lastNonWS != ' ') {
					b.append(" ");
				}
				b.append(c);
				b.append(" ");
				lastWasBreak = false;
			}
			else if (c == '[' && !isString) {
				if (lineBreak == null || inNestedBlock) {
					b.append(c);
					b.append(' ');
					lastWasBreak = false;
				}
				else {
					b.append(c);
					b.append(lineBreak);
					lastWasBreak = true;
					for (int i = ++blockDepth; i > 0; --i) {
						b.append(indent);
					}
				}
			}
			else if (c == ']' && !isString) {
				// A space is added before every ']', in both modes.
				b.append(' ');
				if (lineBreak == null || inNestedBlock) {
					b.append(c);
					lastWasBreak = false;
				}
				else {
					if (--blockDepth >= 0) {
						if (lastWasBreak) {
							b.delete(b.length() - indent.length(), b.length());
						}
						else {
							b.append(lineBreak);
							for (int i = blockDepth; i > 0; --i) {
								b.append(indent);
							}
						}
					}
					else {
						blockDepth = 0;
					}
					b.append(c);
					lastWasBreak = false;
				}
			}
			else if (c == ',' && !isString) {
				if (lineBreak == null || inNestedBlock) {
					b.append(c);
					b.append(' ');
					lastWasBreak = false;
				}
				else {
					b.append(c);
					b.append(lineBreak);
					lastWasBreak = true;
					for (int i = blockDepth; i > 0; --i) {
						b.append(indent);
					}
				}
			}
			else if (!Character.isWhitespace(c) || isString) {
				b.append(c);
				lastWasBreak = false;
				if (c != '\\') {
					escaped = false;
				}
			}
			// Despite the name this is simply the last output character, which may be a space.
			lastNonWS = (b.length() > 0 ? b.charAt(b.length() - 1) : 0);
		}
		String str = b.toString();
		// In one-line mode an empty object comes out as "{ }", so it is collapsed back to "{}".
		if ("{ }".equals(str)) {
			str = "{}";
		}
		return str;
	}
}
