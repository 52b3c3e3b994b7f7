/*
 * Dialog-backed cell editor for regex values: the cell shows the pattern text, and its button
 * opens a PatternDialog for a java.util.regex.Pattern value or a RegexDialog for a
 * BsonRegularExpression value, returning the dialog's result when OK is pressed.
 */
package t3.utils.docsview.editors;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

/**
 * Cell editor for the Regex value type.
 * 
 */
public class RegexCellEditor extends DialogCellEditor {

  /**
   * Constructor.
   * 
   * @param parent 
   */
  public RegexCellEditor(Composite parent) {
    super(parent);
  }

  @Override
  protected Object openDialogBox(Control parent) {

    // A cell with no value is treated as an empty BsonRegularExpression, so it opens the
    // RegexDialog with an empty pattern.
    Object initialValue = getValue();
    if (null == initialValue) {
      initialValue = new BsonRegularExpression("");
    }

    if (initialValue instanceof Pattern) {
      PatternDialog patternDialog = new PatternDialog(getControl().getShell(), null);
      patternDialog.setValue(initialValue);
      // On cancel this branch falls through to the final null return, and a null result leaves the
      // cell value unchanged.
      if (Window.OK == patternDialog.open()) {
        return patternDialog.getPattern();
      }
    }
    else if (initialValue instanceof BsonRegularExpression) {
      RegexDialog regexDialog = new RegexDialog(getControl().getShell(), null);
      regexDialog.setValue(initialValue);
      if (Window.OK == regexDialog.open()) {
        return regexDialog.getRegex();
      }
    }
    else {
      // Any other value type is logged and no dialog opens.
      Logger.error("Unexpected class returned as value. Expected Pattern got {0}",
        initialValue.getClass());
      return null;
    }

    return null;

  }

  @Override
  protected void updateContents(Object value) {
    // Null, and any value that is neither a Pattern nor a BsonRegularExpression, reaches the
    // superclass as null and shows as empty text.
    String text = null;

    // Pattern and BsonRegularExpression values show their pattern text.
    if (value != null) {
      if (value instanceof Pattern) {
        text = value.toString();
      }
      else if (value instanceof BsonRegularExpression) {
        text = ((BsonRegularExpression) value).getPattern();
      }
    }

    super.updateContents(text);
  }

}
