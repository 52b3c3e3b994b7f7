/*
 * Has no rules, so every character returns the default token and a whole partition gets the one
 * text attribute passed to the constructor.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class TextAttributeScanner extends BufferedRuleBasedScanner {
	final EditorSourceConfiguration configuration;

	public TextAttributeScanner(EditorSourceConfiguration configuration,
			TextAttribute textAttribute) {
		this.configuration = configuration;
		setDefaultReturnToken(new Token(textAttribute));
	}
}
