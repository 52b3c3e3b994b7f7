package t3.utils.m.c;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Attribute scanner for strings and comments.
 */
class ClikeAttributeScanner extends BufferedRuleBasedScanner {
    /** The owner of this attribute scanner. */
    final ClikeConfiguration owner;

    public ClikeAttributeScanner(ClikeConfiguration owner, TextAttribute attr) {
        this.owner = owner;
        // Every character in the partition gets this one attribute, since no rules are set.
        this.setDefaultReturnToken(new Token(attr));
    }
}
