/*
 * Chooses the editor model that AbstractCellEditor uses to convert cell text to values and back,
 * based on the field type. type is assigned after super(parent) returns, and createEditor reads it
 * only when the model is first needed.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;
import t3.utils.docsview.editors.models.BooleanEditor;
import t3.utils.docsview.editors.models.DateEditor;
import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.docsview.editors.models.NumberEditor;
import t3.utils.docsview.editors.models.StringEditor;

/**
 * Cell editor that converts values by the model of a given field type.
 */
public class TypedCellEditor extends AbstractCellEditor {

  protected final FieldType type;

  public TypedCellEditor(Composite parent, FieldType type) {
    super(parent);
    this.type = type;
  }

  @Override
  protected EditorModel createEditor() {
    switch (type) {
      case BOOLEAN:
        return new BooleanEditor();
      case DATE:
        return new DateEditor();
      // All four numeric types share the same number model.
      case NUMBER:
      case NUMBER_INT:
      case NUMBER_LONG:
      case NUMBER_DECIMAL:
        return new NumberEditor();
      // Any other type, such as OBJECT_ID, is edited as plain text through the string model.
      default:
        return new StringEditor();
    }
  }
}
