/*
 * Gives any single character from {}:[],(); the separator token it was built with.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

class SeparatorRule implements IRule {

	final Token separatorToken;
	final JavaScriptScanner scanner;

	SeparatorRule(JavaScriptScanner scanner, Token separatorToken) {
		this.scanner = scanner;
		this.separatorToken = separatorToken;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		if ("{}:[],();".indexOf(scanner.read()) >= 0) {
			return separatorToken;
		}
		// Unreading restores the position so the next rule sees the same character; end of input
		// reads as -1, which is never in the set.
		scanner.unread();
		return Token.UNDEFINED;
	}
}
