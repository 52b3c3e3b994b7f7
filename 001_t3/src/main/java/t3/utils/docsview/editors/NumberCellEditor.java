package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.docsview.editors.models.NumberEditor;

/**
 * Cell editor for the Number value type.
 * 
 */
public class NumberCellEditor extends AbstractCellEditor {

  /**
   * Constructor.
   * 
   * @param parent 
   */
  public NumberCellEditor(Composite parent) {
    super(parent);
  }

  @Override
  protected EditorModel createEditor() {
    return new NumberEditor();
  }

}
