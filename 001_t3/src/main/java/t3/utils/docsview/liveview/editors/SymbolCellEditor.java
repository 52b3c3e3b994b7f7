/*
 * Cell editor whose text conversion comes from a new SymbolModel returned by createEditor, so the
 * cell shows and reads a Symbol as its plain text.
 */
package t3.utils.docsview.liveview.editors;

import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.editors.AbstractCellEditor;
import t3.utils.docsview.editors.models.EditorModel;
import t3.utils.docsview.liveview.editors.models.SymbolModel;

/**
 * Cell editor for the Symbol value type.
 */
public class SymbolCellEditor extends AbstractCellEditor {

  public SymbolCellEditor(Composite parent) {
    super(parent);
  }

  @Override
  protected EditorModel createEditor() {
    return new SymbolModel();
  }
}
