package t3.utils.docsview.editors.models;

import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.logic.EditorLogic;
import t3.utils.json.DocumentParseException;

/**
 * Base of the per-type value models used by the cell editors and the form editors.
 */
public abstract class EditorModel implements EditorLogic {

  /** The text widget being edited, while attached. */
  protected Text text;

  @Override
  public void attach(Text text) {
    // Keeps only a reference; the widget belongs to the cell editor.
    this.text = text;
  }

  @Override
  public void deactivate() {
    // Dropping the reference stops the model from touching a disposed widget.
    this.text = null;
  }

  /**
   * The exception thrown for text that is no valid value; the whole text is marked.
   */
  protected static DocumentParseException invalid(String message) {
    return new DocumentParseException(message, 0, 1, 1);
  }
}
