package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Edits a dataset's alias in place. The new name goes to the tree's onSelect callback (old name,
 * new name), which checks and applies the rename.
 */
class AliasEditingSupport extends EditingSupport
{
  final DatasetTree owner;
  final TreeViewer viewer;

  AliasEditingSupport(DatasetTree owner, TreeViewer viewer)
  {
    super(viewer);
    this.owner = owner;
    this.viewer = viewer;
  }

  @Override
  protected CellEditor getCellEditor(Object element)
  {
    // A new text editor is created for each edit and parented to the viewer's tree.
    return new TextCellEditor(viewer.getTree());
  }

  @Override
  protected boolean canEdit(Object element)
  {
    // Only dataset nodes can be edited, so the casts in getValue and setValue always see a
    // DatasetTreeNode.
    return element instanceof DatasetTreeNode;
  }

  @Override
  protected Object getValue(Object element)
  {
    return ((DatasetTreeNode) element).getDataset().getName();
  }

  @Override
  protected void setValue(Object element, Object value)
  {
    String oldName = ((DatasetTreeNode) element).getDataset().getName();
    // A null value is passed on as the empty string; the node itself is not changed here, since
    // the callback does the rename.
    owner.onSelect.accept(oldName, value == null ? "" : value.toString());
  }
}
