/*
 * Cell editor that supplies a BooleanEditor model to the shared cell-editor base.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.models.BooleanEditor;
import t3.utils.docsview.editors.models.EditorModel;

/**
 * Cell editor for the Boolean value type.
 * 
 */
public class BooleanCellEditor extends AbstractCellEditor {

  /** Editor model. */
  BooleanEditor editor;

  public BooleanCellEditor(Composite parent) {
    super(parent);
  }

  @Override
  protected EditorModel createEditor() {
    // Kept in the field so the model created here stays reachable from this editor.
    editor = new BooleanEditor();
    return editor;
  }

}
