/*
 * Highlights script text with rules for quoted strings, block and line comments, single
 * punctuation characters, numbers and a fixed keyword list, each mapped to a token from
 * TokenFactory. Text that no rule claims gets the default token.
 */
package t3.utils.m.console;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.rules.KeywordRule;

class ScriptScanner extends BufferedRuleBasedScanner {

  ScriptScanner() {
    setDefaultReturnToken(TokenFactory.defaultToken());

    List<IRule> r = new ArrayList<>();

    // Rules are tried in order and the first match wins, so strings and comments are taken before
    // any punctuation or keyword inside them.
    r.add(new SingleLineRule("\"", "\"", TokenFactory.stringToken(), '\\'));
    r.add(new SingleLineRule("'", "'", TokenFactory.stringToken(), '\\'));


    r.add(new MultiLineRule("/*", "*/", TokenFactory.commentToken(), (char) 0, true));
    r.add(new EndOfLineRule("//", TokenFactory.commentToken()));

    Token separatorToken = TokenFactory.separatorToken();

    r.add(s -> {
      int c = -1;
      c = s.read();
      // At the end of input read returns -1, which indexOf does not find, so the character is
      // unread and the rule passes.
      if(punctuation.indexOf(c) < 0) {
        s.unread();
        return Token.UNDEFINED;
      }
      return separatorToken;
      }
    );

    r.add(new NumberRule((TokenFactory.numberToken())));

    r.add(new KeywordRule(Arrays.asList(keywords), false, TokenFactory.defaultToken(), TokenFactory.keywordToken()));

    this.setRules(r.toArray(new IRule[0]));
  }

  private static final String[] keywords = {
          "break", "case", "catch", "continue", "debugger", "default", "delete", "do", "else", "false", "finally", "for", "function", "if", "in", "instanceof", "import", "let", "new", "null", "return", "switch", "this", "throw", "true", "var"
  };

  /**
   * Each character here becomes a separator token on its own.
   */
  public static final String punctuation = "{}:[],();";


}
