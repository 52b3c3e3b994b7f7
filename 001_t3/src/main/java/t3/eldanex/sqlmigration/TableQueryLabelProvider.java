/*
 * Fills the Table/Query column with each node's label, image, tooltip and foreground colour, all
 * read from the TreeNode itself; any element of another type fails the cast.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Table/Query column: the table's display name or the query text of each node.
 */
class TableQueryLabelProvider extends ColumnLabelProvider
{
  final DatasetTree owner;

  TableQueryLabelProvider(DatasetTree owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    return ((TreeNode) element).getLabel();
  }

  @Override
  public Image getImage(Object element)
  {
    return ((TreeNode) element).getImage();
  }

  @Override
  public String getToolTipText(Object element)
  {
    return ((TreeNode) element).getTooltip();
  }

  @Override
  public Color getForeground(Object element)
  {
    return ((TreeNode) element).getForeground();
  }
}
