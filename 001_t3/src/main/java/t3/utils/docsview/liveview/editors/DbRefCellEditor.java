package t3.utils.docsview.liveview.editors;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.bson2.DocumentFactory;

/**
 * Cell editor for the DbRef value type: the value is edited in a DbRefDialog.
 */
public class DbRefCellEditor extends DialogCellEditor {

  private final DocumentFactory factory;

  public DbRefCellEditor(Composite parent, DocumentFactory factory) {
    super(parent);
    this.factory = factory;
  }

  /**
   * @return the edited value, or null if the dialog was cancelled
   */
  @Override
  protected Object openDialogBox(Control cellEditorWindow) {
    DbRefDialog dialog = new DbRefDialog(cellEditorWindow.getShell(), factory);
    // The dialog opens on the current cell value; null gives empty fields.
    dialog.setValue(getValue());
    return Window.OK == dialog.open() ? dialog.getValue() : null;
  }

  @Override
  protected void updateContents(Object value) {
    // Null passes through unchanged; other values are shown as DocumentFactory's display string.
    super.updateContents(value == null ? value : factory.toDisplayString(value));
  }
}
