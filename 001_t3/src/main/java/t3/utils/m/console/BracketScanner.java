/*
 * Scanner for console output lines whose single rule turns each curly or square bracket into its
 * own token with the default style, splitting brackets from the text around them.
 */
package t3.utils.m.console;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.Token;

class BracketScanner extends BufferedRuleBasedScanner {

  BracketScanner() {
    List<IRule> r = new ArrayList<>();

    Token separatorToken = TokenFactory.defaultToken();

    r.add(s -> {
      int c = -1;
      c = s.read();
      if( ! (c == '{' || c == '}' || c == '[' || c == ']')) {
        s.unread();
        return Token.UNDEFINED;
      }
      return separatorToken;
    }
    );

    this.setRules(r.toArray(new IRule[0]));

  }

}
