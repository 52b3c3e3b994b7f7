package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.models.DateEditor;
import t3.utils.docsview.editors.models.EditorModel;

/**
 * Cell editor for the Date value type.
 * 
 */
public class DateCellEditor extends AbstractCellEditor {

  /**
   * Constructor.
   * 
   * @param parent 
   */
  public DateCellEditor(Composite parent) {
    super(parent);
  }

  @Override
  protected EditorModel createEditor() {
    return new DateEditor();
  }

}
