/*
 * Modal dialog that edits a BsonRegularExpression as pattern text plus check boxes for
 * java.util.regex flag bits. setValue must run before open, because createDialogArea fills the
 * text and checks the boxes from the initial regex's option string. okPressed rebuilds a regex
 * from the text and the checked, visible boxes, and getRegex and getValue return it. flagButtons
 * maps each flag bit to its check box, and flagEnabledByDefault decides which of those boxes stay
 * visible.
 */
package t3.utils.docsview.editors;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.DocumentRenderer;
import t3.utils.FlagCodec;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtHelper;

/**
 * Allows regular expression editing with the various flags as options.
 */
public class RegexDialog extends ValueDialog {

  Text patternText;
  /**
   * Set only by an okPressed that succeeds; stays null after cancel or a rejected pattern.
   */
  BsonRegularExpression result;
  /**
   * Supplied through setValue; when null the dialog opens with an empty pattern and no boxes
   * checked.
   */
  BsonRegularExpression initialPattern;

  public RegexDialog(Shell parentShell, DocumentRenderer settings) {
    super(parentShell, settings);
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  @Override
  protected void initializeBounds() {
    super.initializeBounds();
    // Pins the minimum size to the size first laid out, so the resizable dialog can grow but not
    // shrink below its contents.
    getShell().setMinimumSize(getShell().getSize());
  }

  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText("Editor: Regular Expression");
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite) super.createDialogArea(parent);
    composite.setLayout(LayoutBuilder
      .create()
      .numColumns(1)
      .equalWidth(false)
      .margins(10, 10)
      .spacing(10, 10)
      .build());
    // editor for pattern
    patternText = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    // The height hint is five text lines, with the widget's pixel line height converted by
    // unscaleY before it is used as a hint.
    patternText.setLayoutData(LayoutDataBuilder
      .create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, true)
      .hint(-1, SwtHelper.unscaleY(patternText.getLineHeight()) * 5)
      .build());

    // options for pattern flags
    Group optionsGroup = new Group(composite, SWT.NONE);
    optionsGroup.setLayout(LayoutBuilder
      .create()
      .numColumns(2)
      .equalWidth(true)
      .margins(15, 5)
      .build());
    optionsGroup.setLayoutData(LayoutDataBuilder
      .create()
      .align(SWT.FILL, SWT.FILL)
      .grab(true, false)
      .build());
    optionsGroup.setText("Options");

    // i flag for case insensitiveness
    Button caseButton = new Button(optionsGroup, SWT.CHECK);
    caseButton.setText("Case insensitive matching (i)");
    caseButton.setToolTipText(String.format("By default, case-insensitive matching assumes that only characters%n" +
      "in the US-ASCII charset are being matched. Unicode-aware%n" +
      "case-insensitive matching can be enabled by activating the%n" +
      "Unicode flag (u) in conjunction with this flag."));
    // Each button is keyed by its Pattern flag bit; the same keys are decoded against the initial
    // options below and OR-ed together in okPressed.
    flagButtons.put(Pattern.CASE_INSENSITIVE, caseButton);

    // x flag, comments and whitespace ignored
    Button extendedPatternButton = new Button(optionsGroup, SWT.CHECK);
    extendedPatternButton.setText("Permit whitespace and comments in pattern (x)");
    extendedPatternButton.setToolTipText(String.format("In this mode, whitespace is ignored, and embedded comments starting%n" +
      "with # are ignored until the end of a line."));
    flagButtons.put(Pattern.COMMENTS, extendedPatternButton);

    // m flag, expressions match at line breaks
    Button multiLineButton = new Button(optionsGroup, SWT.CHECK);
    multiLineButton.setText("Enable multiline mode (m)");
    multiLineButton.setToolTipText(String.format("In multiline mode the expressions ^ and $ match%n" +
      "just after or just before, respectively, a line terminator or the end of%n" +
      "the input sequence.  By default these expressions only match at the%n" +
      "beginning and the end of the entire input sequence."));
    flagButtons.put(Pattern.MULTILINE, multiLineButton);

    // s flag, allows . to match any character including line breaks
    Button dotButton = new Button(optionsGroup, SWT.CHECK);
    dotButton.setText("Enable dotall mode (s)");
    dotButton.setToolTipText(String.format("In dotall mode, the expression . matches any character,%n" +
      "including a line terminator.  By default this expression does not match%n" +
      "line terminators."));
    flagButtons.put(Pattern.DOTALL, dotButton);

    // u flag, turns on case insensitiveness for unicode
    Button unicodeButton = new Button(optionsGroup, SWT.CHECK);
    unicodeButton.setText("Enable Unicode-aware case folding (u)");
    unicodeButton.setToolTipText(String.format("When this flag is specified then case-insensitive matching, when%n" +
      "enabled by the (u) flag, is done in a manner consistent with the Unicode Standard.%n" +
      "By default, case-insensitive matching assumes that only characters%n" +
      "in the US-ASCII charset are being matched."));
    flagButtons.put(Pattern.UNICODE_CASE, unicodeButton);

    // d flag, only \n recognized as line break
    Button unixLineEndingsButton = new Button(optionsGroup, SWT.CHECK);
    unixLineEndingsButton.setText("Enable Unix lines mode (d)");
    unixLineEndingsButton.setToolTipText(String.format("In this mode, only the \\n line terminator is recognized%n" +
      "in the behavior of . ^ and $"));
    flagButtons.put(Pattern.UNIX_LINES, unixLineEndingsButton);

    // c flag, full canononicalization for matching
    Button canonicalizationButton = new Button(optionsGroup, SWT.CHECK);
    canonicalizationButton.setText("Enable canonical equivalence (c)");
    canonicalizationButton.setToolTipText(String.format("When this flag is specified then two characters will be considered%n" +
      "to match if, and only if, their full canonical decompositions match."));
    flagButtons.put(Pattern.CANON_EQ, canonicalizationButton);

    // t flag, ignores meta characters in pattern
    Button literalParsingButton = new Button(optionsGroup, SWT.CHECK);
    literalParsingButton.setText("Enable literal parsing of the pattern (t)");
    literalParsingButton.setToolTipText(String.format("When this flag is specified then the input string that specifies%n" +
      "the pattern is treated as a sequence of literal characters.%n" +
      "Metacharacters or escape sequences in the input sequence will be%n" +
      "given no special meaning."));
    flagButtons.put(Pattern.LITERAL, literalParsingButton);

    // hide the buttons of the flags that are not offered
    for (Map.Entry<Integer, Button> entry : flagButtons.entrySet()) {
      // Every button key has an entry in flagEnabledByDefault; a key without one would make get
      // return null and the unboxing throw NullPointerException. As filled, the CANON_EQ,
      // UNIX_LINES, LITERAL and UNICODE_CASE boxes are hidden.
      if (!flagEnabledByDefault.get(entry.getKey())) {
        Button button = entry.getValue();
        button.setText(button.getText() + "*");
        // A hidden box still exists and may be checked from the initial options below, but
        // okPressed drops it because it counts only visible boxes.
        button.setVisible(false);
      }
    }

    if (null != initialPattern) {
      patternText.setText(initialPattern.getPattern());
      // Each box is checked exactly when its bit is set in the parsed flags; for example flags
      // CASE_INSENSITIVE|DOTALL check only those two boxes, and the test against zero works
      // because every key is a positive single bit.
      int patternFlags = FlagCodec.parseFlags(initialPattern.getOptions());
      for (Map.Entry<Integer, Button> entry : flagButtons.entrySet()) {
        entry.getValue().setSelection((patternFlags & entry.getKey()) > 0);
      }
    }

    return composite;
  }

  // flags whose option buttons are shown; the others are hidden
  private static final int UNICODE_CHARACTER_CLASS_FLAG = 256;

  private final Map<Integer, Button> flagButtons = new HashMap<Integer, Button>();
  /**
   * A false value hides that flag's box, leaving case insensitive, comments, multiline and dotall
   * visible.
   */
  private final Map<Integer, Boolean> flagEnabledByDefault = new HashMap<Integer, Boolean>();

  {
    // Filled while the dialog is constructed, so the map is complete before open calls
    // createDialogArea and its hiding loop reads it.
    flagEnabledByDefault.put(Pattern.CANON_EQ, false);
    flagEnabledByDefault.put(Pattern.UNIX_LINES, false);
    flagEnabledByDefault.put(UNICODE_CHARACTER_CLASS_FLAG, true);
    flagEnabledByDefault.put(Pattern.CASE_INSENSITIVE, true);
    flagEnabledByDefault.put(Pattern.MULTILINE, true);
    flagEnabledByDefault.put(Pattern.DOTALL, true);
    flagEnabledByDefault.put(Pattern.LITERAL, false);
    flagEnabledByDefault.put(Pattern.UNICODE_CASE, false);
    flagEnabledByDefault.put(Pattern.COMMENTS, true);
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // OK is the default button, so pressing Enter outside the multi-line text runs okPressed.
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  public void setValue(Object value) {
    // The cast throws ClassCastException for anything but a BsonRegularExpression or null;
    // RegexCellEditor calls this only with a BsonRegularExpression.
    initialPattern = (BsonRegularExpression) value;
  }

  @Override
  protected void okPressed() {
    String givenPattern = patternText.getText();
    int patternFlags = 0;
    // A flag counts only if its box is both checked and visible: with case and multiline checked
    // the bits are CASE_INSENSITIVE|MULTILINE, while a hidden UNIX_LINES box that was checked from
    // the initial options adds nothing.
    for (Map.Entry<Integer, Button> entry : flagButtons.entrySet()) {
      Button thisButton = entry.getValue();
      if (thisButton.getSelection() && thisButton.isVisible()) {
        patternFlags |= entry.getKey();
      }
    }
    try {
      // On either caught failure an error dialog is shown and the method returns before
      // super.okPressed, so the dialog stays open and the user can correct the pattern or flags.
      result = new BsonRegularExpression(givenPattern, FlagCodec.toFlagString(patternFlags));
    }
    catch (PatternSyntaxException | StringIndexOutOfBoundsException pe) {
      String message = "The provided pattern is not valid";
      MessageDialogs.showErrorWithCause(getShell(), "Parse Error", message, pe);
      return;
    }
    catch (IllegalArgumentException e) {
      String message = "Selected flags can't be processed.";
      MessageDialogs.showErrorWithCause(getShell(), "Parse Error", message, e);
      return;
    }
    super.okPressed();
  }

  /**
   * Null until OK succeeds, which lets callers tell cancel apart from a confirmed value.
   */
  public BsonRegularExpression getRegex() {
    return result;
  }

  @Override
  public Object getValue() {
    return getRegex();
  }

}
