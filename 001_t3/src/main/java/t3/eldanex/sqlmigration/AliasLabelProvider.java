package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Alias column: the name under which the mapping refers to each dataset.
 */
class AliasLabelProvider extends ColumnLabelProvider
{
  final DatasetTree owner;

  AliasLabelProvider(DatasetTree owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    // Every row is a TreeNode, and its detail is the alias, e.g. a dataset's name.
    return ((TreeNode) element).getDetail();
  }

  @Override
  public Color getForeground(Object element)
  {
    // Null keeps the default colour.
    return ((TreeNode) element).getForeground();
  }
}
