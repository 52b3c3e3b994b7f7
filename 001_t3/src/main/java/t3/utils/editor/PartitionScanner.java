package t3.utils.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Base partition scanner of the editors. Without rules of its own everything is default content.
 */
public class PartitionScanner extends RuleBasedPartitionScanner {

	public static final String MULTILINE_COMMENT = "__multiline_comment";
	public static final String SINGLELINE_COMMENT = "__singleline_comment";
	public static final String STRING_CLOSED = "__string_closed";

	/** The partition types the default rules produce. */
	public static final String[] DEFAULT_CONTENT_TYPES = { MULTILINE_COMMENT, SINGLELINE_COMMENT, STRING_CLOSED };

	/**
	 * Strings, line comments and block comments, as a new mutable list.
	 */
	protected List<IPredicateRule> getDefaultRules() {
		// Both quote styles share one token, so single- and double-quoted strings form the same
		// partition type.
		Token string = new Token(STRING_CLOSED);
		List<IPredicateRule> rules = new ArrayList<>();

		// Order matters here: the first rule that matches at a position wins. Strings come before
		// comments so that a "//" inside quotes stays part of the string. A backslash escapes the
		// next character, so \" does not close the string.
		rules.add(new SingleLineRule("\"", "\"", string, '\\'));
		rules.add(new SingleLineRule("'", "'", string, '\\'));
		rules.add(new EndOfLineRule("//", new Token(SINGLELINE_COMMENT)));
		// There is no escape character. Because of the final true, a block comment that is never
		// closed runs to the end of the document.
		rules.add(new MultiLineRule("/*", "*/", new Token(MULTILINE_COMMENT), (char) 0, true));
		return rules;
	}
}
