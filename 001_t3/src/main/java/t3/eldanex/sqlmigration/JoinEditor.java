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
  /**
   * The three fields are set once in the constructor; left picks which side of the ColumnLink this
   * editor reads and writes.
   */
  final MappingEditor owner;
  final TableViewer viewer;
  final boolean left;
  private ComboBoxCellEditor cellEditor;
  private JoinComboListener comboListener;

  JoinEditor(MappingEditor owner, TableViewer viewer, boolean left)
  {
    super(viewer);
    this.owner = owner;
    this.viewer = viewer;
    this.left = left;
  }

  private List<String> columns()
  {
    // The left side lists the columns of the dataset joined to and the right side those of the
    // picked table. Both lists are fetched again on every call, so they follow the current combo
    // choices.
    return left ? owner.getJoinedColumns() : owner.getTableColumns();
  }

  /**
   * One cell editor serves every row; its items and its selection listener are set for the row
   * being edited.
   */
  @Override
  protected CellEditor getCellEditor(Object element)
  {
    // Created on first use and then kept, so every row shares one combo control on the viewer's
    // table.
    if (cellEditor == null)
      cellEditor = new ComboBoxCellEditor(viewer.getTable(), new String[0], SWT.READ_ONLY);
    cellEditor.setItems(columns().toArray(new String[0]));
    CCombo combo = (CCombo) cellEditor.getControl();
    // The previous row's listener is detached first. Otherwise a pick would also reach listeners
    // built for rows edited earlier, each holding its own element.
    if (comboListener != null)
      combo.removeSelectionListener(comboListener);
    comboListener = new JoinComboListener(this, element, combo);
    combo.addSelectionListener(comboListener);
    return cellEditor;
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
    // indexOf returns -1 when this side is still null or names a column not offered now, so the
    // drop-down opens with no item selected.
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
    // The list is read again here and may differ from the one the drop-down was filled from, so an
    // index past its end is ignored as well as -1.
    if (index < 0 || index >= columns.size())
      return;
    ColumnLink link = (ColumnLink) element;
    if (left)
      link.setLeftColumn(columns.get(index));
    else
      link.setRightColumn(columns.get(index));
    // A null property array makes the viewer redraw every column of this row.
    viewer.update(element, null);
  }
}
