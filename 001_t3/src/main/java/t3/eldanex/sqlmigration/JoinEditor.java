package t3.eldanex.sqlmigration;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;

import t3.utils.dataset.ColumnLink;

/**
 * Edits one side of a join condition row with a drop-down of column names: the left side lists the
 * columns of the dataset joined to, the right side those of the new table. A pick is applied at
 * once through JoinComboListener.
 */
class JoinEditor extends EditingSupport
{
  final MappingEditor owner;
  final TableViewer viewer;
  final boolean left;

  JoinEditor(MappingEditor owner, TableViewer viewer, boolean left)
  {
    super(viewer);
    this.owner = owner;
    this.viewer = viewer;
    this.left = left;
  }

  private List<String> columns()
  {
    return left ? owner.getJoinedColumns() : owner.getTableColumns();
  }

  @Override
  protected CellEditor getCellEditor(Object element)
  {
    ComboBoxCellEditor editor = new ComboBoxCellEditor(viewer.getTable(), columns().toArray(new String[0]), SWT.READ_ONLY);
    CCombo combo = (CCombo) editor.getControl();
    combo.addSelectionListener(new JoinComboListener(this, element, combo));
    return editor;
  }

  @Override
  protected boolean canEdit(Object element)
  {
    return element instanceof ColumnLink;
  }

  @Override
  protected Object getValue(Object element)
  {
    ColumnLink link = (ColumnLink) element;
    return columns().indexOf(left ? link.getLeftColumn() : link.getRightColumn());
  }

  /**
   * Sets the column at the given index of the drop-down; -1 (nothing picked) changes nothing.
   */
  @Override
  protected void setValue(Object element, Object value)
  {
    int index = (Integer) value;
    List<String> columns = columns();
    if (index < 0 || index >= columns.size())
      return;
    ColumnLink link = (ColumnLink) element;
    if (left)
      link.setLeftColumn(columns.get(index));
    else
      link.setRightColumn(columns.get(index));
    viewer.update(element, null);
  }
}
