/*
 * Cell editor whose text conversion comes from a new TimestampModel returned by createEditor, so
 * the cell shows and reads a Timestamp as seconds and increment.
 */
package t3.utils.docsview.liveview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.AbstractCellEditor;
import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.docsview.liveview.editors.models.TimestampModel;

/**
 * Cell editor for the Timestamp value type.
 */
public class TimestampCellEditor extends AbstractCellEditor {

  public TimestampCellEditor(Composite parent) {
    super(parent);
  }

  @Override
  protected EditorModel createEditor() {
    return new TimestampModel();
  }
}
