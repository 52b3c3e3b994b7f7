/*
 * Splits a document into string, line-comment and block-comment partitions, tagging each with one
 * of the type names in CONTENT_TYPES; text that no rule matches stays in the default partition.
 */
package t3.utils.m.console;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.PartitionScanner;

public class CodePartitionScanner extends PartitionScanner {

	public static final String MULTILINE_COMMENT_TYPE = "__multiline_comment";
	public static final String SINGLELINE_COMMENT_TYPE = "__singleline_comment";
	public static final String STRING_CLOSED_TYPE = "__string_closed";
	public static final String[] CONTENT_TYPES = { MULTILINE_COMMENT_TYPE, SINGLELINE_COMMENT_TYPE, STRING_CLOSED_TYPE };

	public CodePartitionScanner() {
		Token comment = new Token(MULTILINE_COMMENT_TYPE);
		Token singleComment = new Token(SINGLELINE_COMMENT_TYPE);
		Token string = new Token(STRING_CLOSED_TYPE);

		List<IPredicateRule> rules = new ArrayList<IPredicateRule>();
		// Predicate Rules declaration.

		rules.add(new SingleLineRule("\"", "\"", string, '\\'));
		// Single- and double-quoted text share one string type; each must close on its own line to
		// match, and a backslash escapes the closing quote.
		rules.add(new SingleLineRule("'", "'", string, '\\'));
		rules.add(new EndOfLineRule("//", singleComment));
		// The final true lets an unclosed block comment run to the end of the document.
		rules.add(new MultiLineRule("/*", "*/", comment, '\0', true));

		IPredicateRule[] result = new IPredicateRule[rules.size()];
		rules.toArray(result);
		setPredicateRules(result);
	}
}
