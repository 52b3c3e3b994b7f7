/*
 * Splits the console document into partitions, asking the host model for each line's kind. Lines
 * not marked as script are consumed whole and returned as prompt, remark or output partitions.
 * Script lines go to the inherited predicate-rule scanning, which finds strings and comments. The
 * type names listed here are the ones the viewer configuration registers and reconciles, so the
 * two must change together.
 */
package t3.utils.m.console;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;

import t3.utils.editor.PartitionScanner;

public class ConsolePartitionScanner extends PartitionScanner {

  public static final IToken promptToken = new Token("__shell_prompt");
  public static final IToken remarkToken = new Token("__shell_remark");
  public static final IToken outputToken = new Token("__shell_output");

  public static final IToken multilineCommentToken = new Token("__multiline_comment");
  public static final IToken singlelineCommentToken = new Token("__singleline_comment");
  public static final IToken closedStringToken = new Token("__string_closed");

  /**
   * Must match the names of the tokens above, because the configuration registers exactly these
   * strings as partition types.
   */
  public static final String[] contentTypes = {
          "__multiline_comment",
          "__singleline_comment",
          "__string_closed",

          "__shell_prompt",
          "__shell_remark",
          "__shell_output",

  };


  private final ConsoleModel host;
  public ConsolePartitionScanner(ConsoleModel host) {

    this.host = host;

    List<IPredicateRule> r = new ArrayList<>();

    // Rules are tried in list order, so a quote closed on the same line matches here first; the
    // end-of-line quote rules below only take quotes left open, marking the rest of that line as a
    // string.
    r.add(new SingleLineRule("\"", "\"", closedStringToken, '\\'));
    r.add(new SingleLineRule("'", "'", closedStringToken, '\\'));

    // There is no escape character, and reaching the end of the document also ends a match, so an
    // unterminated block comment runs to the end.
    r.add(new MultiLineRule("/*", "*/", multilineCommentToken, (char) 0, true));
    r.add(new EndOfLineRule("//", singlelineCommentToken));

    r.add(new EndOfLineRule("\"", closedStringToken));
    r.add(new EndOfLineRule("'", closedStringToken));


    IPredicateRule[] result = new IPredicateRule[r.size()];
    r.toArray(result);
    setPredicateRules(result);
  }

  /**
   * Lines that are not script input are consumed up to their end and returned
   * as a single prompt, remark or output partition; script lines go through the rules.
   */
  @Override
  public IToken nextToken() {
    fTokenOffset = fOffset;

    int c = read();

    int line = host.getLineIndex(fOffset);
    String lineType = host.getLineKind(line);

    if (c != EOF && !"script".equals(lineType) ) {
      // Reset so the column is worked out again once the offset has jumped to the line end.
      fColumn = -1;

      int end = host.getLineEnd(line);
      int next = 0;
      do {
        next = read();
        if (next == EOF) break;
      } while (fOffset < end);

      // Reading at the end of input still moves the offset one past it, so this steps back to the
      // real end.
      if(next == EOF) unread();

      // Cleared so the next call does not resume a partition started before this line.
      fContentType = null;

      // Welcome lines share the remark style; any other kind that is not script becomes output.
      if(lineType.equals("prompt")) return promptToken;
      if(lineType.equals("remark")) return remarkToken;
      if(lineType.equals("welcome")) return remarkToken;

      return outputToken;
    }
    else {

      // Gives back the character read for the line check so the rules start at the token offset;
      // at the end of input the super call returns EOF.
      unread();
      return super.nextToken();
    }
  }

}
