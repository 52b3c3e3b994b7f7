/*
 * Colours SQL text by trying the rules in order at each position: a line comment, a number, a
 * keyword, then a single delimiter character. The first rule to return a defined token wins, and
 * the default token covers characters no rule claims. The tokens are built once per scanner from
 * theme colours with system-colour fall-backs.
 */
package t3.utils.m.viewerconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.NumberRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.editor.rules.KeywordRule;

/**
 * Scanner of the default content of the source editor (SQL): "--" comments, numbers, keywords in
 * any case and delimiters.
 */
class DefaultContentScanner extends RuleBasedScanner {

  /**
   * The words are in lower case and reach KeywordRule as a list.
   */
  private static final String[] KEYWORDS = {
      "select", "from", "where", "and", "or", "not", "in", "is", "null", "like", "between", "as",
      "join", "inner", "left", "right", "outer", "full", "cross", "on", "group", "by", "order",
      "having", "limit", "offset", "distinct", "union", "all", "insert", "into", "values", "update",
      "set", "delete", "create", "table", "view", "index", "drop", "alter", "case", "when", "then",
      "else", "end", "asc", "desc", "exists", "true", "false"
  };

  /**
   * Each character is a delimiter on its own; the last rule matches only one at a time.
   */
  private static final String DELIMITERS = "(),;.";

  DefaultContentScanner() {
    Token defaultToken = new Token(new TextAttribute(Theme.getColor("editor.identifier", Display.getDefault().getSystemColor(SWT.COLOR_BLACK))));
    Token commentToken = new Token(new TextAttribute(Theme.getColor("editor.comment", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN))));
    // Keywords are the only bold token of this scanner.
    Token keywordToken = new Token(new TextAttribute(Theme.getColor("editor.js-keyword", Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE)), null, SWT.BOLD));
    Token delimiterToken = new Token(new TextAttribute(Theme.getColor("editor.editor-keyword", Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED))));
    Token numberToken = new Token(new TextAttribute(Theme.getColor("editor.number", Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE))));

    setDefaultReturnToken(defaultToken);

    List<IRule> rules = new ArrayList<>();

    // Coming first, this rule makes "--" start a comment before any later rule sees the text.
    rules.add(new EndOfLineRule("--", commentToken));
    rules.add(new NumberRule(numberToken));
    rules.add(new KeywordRule(Arrays.asList(KEYWORDS), true, defaultToken, keywordToken));
    // Reads one character. If it is not a delimiter, it is unread so the position is unchanged and
    // the next rule or the default token applies. The end-of-file value -1 is never found by
    // indexOf.
    rules.add(scanner -> {
      int c = scanner.read();
      if (DELIMITERS.indexOf(c) >= 0) return delimiterToken;

      scanner.unread();
      return Token.UNDEFINED;
    });

    // setRules takes an array, so the list is copied into one.
    setRules(rules.toArray(new IRule[0]));
  }
}
