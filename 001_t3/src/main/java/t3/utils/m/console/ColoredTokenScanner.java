/*
 * Scanner with no rules, so every range it scans comes back as one token painted with the text
 * attribute given to the constructor.
 */
package t3.utils.m.console;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

class ColoredTokenScanner extends BufferedRuleBasedScanner {

  public ColoredTokenScanner(TextAttribute textAttribute) {
    setDefaultReturnToken(new Token(textAttribute));
  }

}
