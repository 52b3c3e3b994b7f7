/*
 * Lets the change column respond to an edit request on a source field by starting the owning
 * view's field type change, instead of opening an in-cell editor.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.reschema.model.SourceField;

class ChangeEditingSupport extends EditingSupport {
  
  ChangeEditingSupport(ReschemaView owner, ColumnViewer viewer) {
    super(viewer);
    this.owner = owner;
  }
  
  @Override
  protected boolean canEdit(Object element) {
    // Only source fields are editable, so collection nodes and other field nodes never start a
    // type change.
    return (element instanceof SourceField);
  }
  
  // editing is handled by the view itself, so no cell editor is returned
  @Override
  protected CellEditor getCellEditor(Object element) {
    owner.changeFieldType();
    return null;
  }
  
  @Override
  protected Object getValue(Object element) {
    return null;
  }
  
  @Override
  protected void setValue(Object element, Object value) {
    
  }
  
  final ReschemaView owner;
  
}
