package t3.utils.m.d;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Attribute scanner for strings and comments.
 */
class PythonAttributeScanner extends BufferedRuleBasedScanner {
    /** The owner of this attribute scanner. */
    final PythonConfiguration owner;

    public PythonAttributeScanner(PythonConfiguration owner, TextAttribute attr) {
        this.owner = owner;
        // The whole partition takes this one attribute, since no rules are set.
        this.setDefaultReturnToken(new Token(attr));
    }
}
