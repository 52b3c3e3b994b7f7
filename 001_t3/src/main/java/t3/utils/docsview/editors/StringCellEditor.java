package t3.utils.docsview.editors;

import org.eclipse.swt.widgets.Composite;

import app.utils.document.FieldType;

/**
 * Cell editor for the String value type.
 * 
 */
public class StringCellEditor extends TypedCellEditor {

  /**
   * Constructor.
   * 
   * @param parent 
   */
  public StringCellEditor(Composite parent) {
    // The STRING type is fixed here, so this editor always converts values as strings.
    super(parent, FieldType.STRING);
  }

}
