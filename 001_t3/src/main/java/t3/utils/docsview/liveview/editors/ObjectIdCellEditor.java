/*
 * Cell editor whose text conversion comes from a new ObjectIdModel returned by createEditor, so
 * the cell shows and reads an ObjectId as 24 hexadecimal digits.
 */
package t3.utils.docsview.liveview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.AbstractCellEditor;
import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.docsview.liveview.editors.models.ObjectIdModel;

/**
 * Cell editor for the ObjectId value type.
 */
public class ObjectIdCellEditor extends AbstractCellEditor {

  public ObjectIdCellEditor(Composite parent) {
    super(parent);
  }

  @Override
  protected EditorModel createEditor() {
    return new ObjectIdModel();
  }
}
