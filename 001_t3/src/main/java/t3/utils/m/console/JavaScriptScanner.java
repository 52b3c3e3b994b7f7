/*
 * Tokenizes the default code partition for coloring: keywords, quoted strings, line comments,
 * separator characters and numbers each get their own colored token, and everything else gets the
 * plain identifier token. Each color is looked up by theme key, with a system color passed
 * alongside.
 */
package t3.utils.m.console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.editor.rules.KeywordRule;

class JavaScriptScanner extends RuleBasedScanner {
	private static final String[] KEYWORDS = { "break", "case", "catch", "continue", "debugger",
			"default", "delete", "do", "else", "finally", "for", "function", "if", "in",
			"instanceof", "import", "new", "return", "switch", "this", "throw", "true",
			"false", "null" };

	private static final String SEPARATORS = "{}:[],();";
	private static String[] PRIMITIVE_TYPES = { "void", "boolean", "char", "byte", "short",
			"int", "long", "float", "double" };
	private static String[] LITERALS = { "false", "null", "true" };

	public JavaScriptScanner() {

		Token normal = new Token(new TextAttribute(Theme.getColor("editor.identifier",
				Display.getDefault().getSystemColor(SWT.COLOR_BLACK))));
		Token multiLineComment = new Token(new TextAttribute(Theme.getColor("editor.comment",
				Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
		Token keywords = new Token(new TextAttribute(Theme.getColor("editor.js-keyword",
				Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE))));
		// Separators are shown in bold, in the "editor.editor-keyword" color.
		Token separators = new Token(new TextAttribute(
				Theme.getColor("editor.editor-keyword",
						Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED)), null,
				SWT.BOLD));
		Token strings = new Token(new TextAttribute(Theme.getColor("editor.string",
				Display.getDefault().getSystemColor(SWT.COLOR_DARK_YELLOW))));
		Token numbers = new Token(new TextAttribute(Theme.getColor("editor.number",
				Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE))));

		//The default partition rules in this scanner
		setDefaultReturnToken(normal);

		// Rules are tried in this order at each position and the first match decides the token, so
		// the keyword check runs before strings and comments.
		List<IRule> rules = new ArrayList<IRule>();

		// Add word rule for keywords.
		rules.add(new KeywordRule(Arrays.asList(KEYWORDS), false, normal, keywords));

		// SingleLine rule
		rules.add(new SingleLineRule("\"", "\"", strings, '\\'));
		rules.add(new SingleLineRule("'", "'", strings, '\\'));
		// Line comments reuse the comment color; block comments form their own partition in
		// CodePartitionScanner and never reach this scanner.
		rules.add(new EndOfLineRule("//", multiLineComment));

		//Separator: {}:[],();
		rules.add(new SeparatorRule(this, separators));

		rules.add(new NumberRule(numbers));

		// Characters that no rule matches fall back to the normal token set as the default above.
		setRules(rules.toArray(new IRule[rules.size()]));
	}
}
