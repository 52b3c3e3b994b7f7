/*
 * Lets the source column open the owning view's source field chooser when a row is edited, instead
 * of an in-cell editor.
 */
package t3.eldanex.reschema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

import t3.eldanex.reschema.model.SourceField;

class FieldEditingSupport extends EditingSupport {
  
  FieldEditingSupport(ReschemaView owner, ColumnViewer viewer) {
    super(viewer);
    this.owner = owner;
  }
  
  @Override
  protected boolean canEdit(Object element) {
    // Editing is refused for anything other than a source field, for the field named "_id" and for
    // extracted fields, so the chooser never opens for them.
    return (element instanceof SourceField)&&(!((SourceField)element).getName().equals("_id"))&&(!((SourceField)element).isExtracted());
  }
  
  // editing is handled by the view itself, so no cell editor is returned
  @Override
  protected CellEditor getCellEditor(Object element) {
    owner.changeSourceField();
    return null;
  }
  
  @Override
  protected Object getValue(Object element) {
    // No value is read or written here, because the view applies the chosen source itself.
    return null;
  }
  
  @Override
  protected void setValue(Object element, Object value) {
    
  }
  
  final ReschemaView owner;
  
}
