package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.json.DocumentParseException;

/**
 * Text cell editor whose text is converted to and from the value by an editor model. Text that does
 * not parse makes the editor invalid, so the edit is not applied.
 */
public abstract class AbstractCellEditor extends TextCellEditor {

  /**
   * Null until model() first runs, so dispose deactivates it only if it was ever created.
   */
  private EditorModel model;

  protected AbstractCellEditor(Composite parent) {
    super(parent);
    // setValue checks the value itself, editing checks the text; only text is parsed.
    setValidator(value -> {
      if (!(value instanceof String)) {
        return null;
      }
      try {
        model().parse((String) value);
        return null;
      } catch (DocumentParseException e) {
        // The parse message becomes the error text and keeps the editor invalid.
        return e.getMessage();
      }
    });
  }

  /**
   * Creates the model for the edited type; called once, on first use.
   */
  protected abstract EditorModel createEditor();

  protected EditorModel model() {
    if (model == null) {
      model = createEditor();
      // By now the superclass constructor has created the text widget, so the model binds to a
      // real widget.
      model.attach(text);
    }
    return model;
  }

  /**
   * @return the parsed value, or null if the text is not valid
   */
  @Override
  protected Object doGetValue() {
    try {
      // Unparsable text yields null instead of an exception; callers treat null as no change.
      return model().parse((String) super.doGetValue());
    } catch (DocumentParseException e) {
      return null;
    }
  }

  @Override
  protected void doSetValue(Object value) {
    // A null value shows as empty text and is never passed to the model.
    super.doSetValue(value == null ? "" : model().toText(value));
  }

  @Override
  public void dispose() {
    if (model != null) {
      model.deactivate();
    }
    super.dispose();
  }
}
