package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Joined on column: the join condition of joined datasets, empty for the main dataset.
 */
class JoinedOnLabelProvider extends ColumnLabelProvider
{
  final DatasetTree owner;

  JoinedOnLabelProvider(DatasetTree owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    // Every element of the tree is cast to TreeNode. The text and the colour both come from the
    // node itself.
    return ((TreeNode) element).getDescription();
  }

  @Override
  public Color getForeground(Object element)
  {
    return ((TreeNode) element).getForeground();
  }
}
