/*
 * Lets the BsonRegularExpression-based regex editor edit java.util.regex.Pattern values. setValue
 * turns the pattern text and its flag bits into a regex with an option string via FlagCodec.
 * getPattern compiles the edited regex back, with the flags parsed from its options.
 */
package t3.utils.docsview.editors;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.eclipse.swt.widgets.Shell;

import t3.utils.DocumentRenderer;
import t3.utils.FlagCodec;

/**
 * The regular expression editor for java.util.regex.Pattern values.
 */
public class PatternDialog extends RegexDialog {

  public PatternDialog(Shell parentShell, DocumentRenderer settings) {
    super(parentShell, settings);
  }

  @Override
  public void setValue(Object value) {
    Pattern pattern = (Pattern) value;
    super.setValue(pattern == null ? null : new BsonRegularExpression(pattern.pattern(), FlagCodec.toFlagString(pattern.flags())));
  }

  /**
   * @return the edited pattern, or null if the dialog was cancelled
   */
  public Pattern getPattern() {
    BsonRegularExpression regex = getRegex();
    // Pattern.compile throws PatternSyntaxException if the edited text is not a valid pattern.
    return regex == null ? null : Pattern.compile(regex.getPattern(), FlagCodec.parseFlags(regex.getOptions()));
  }

  @Override
  public Object getValue() {
    return getPattern();
  }
}
