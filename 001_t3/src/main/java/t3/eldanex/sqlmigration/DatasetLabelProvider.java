/*
 * Labels the Table/Query column of the unused-dataset table. Every row gets the link icon, and the
 * text depends on the type of the row's JoinNode dataset.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.TextUtils;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.dataset.CustomQueryDataset;
import t3.utils.dataset.Dataset;
import t3.utils.dataset.FullTableDataset;
import t3.utils.dataset.JoinNode;

class DatasetLabelProvider extends ColumnLabelProvider
{
  final UnusedDatasetChooser owner;

  DatasetLabelProvider(UnusedDatasetChooser owner)
  {
    this.owner = owner;
  }

  @Override
  public Image getImage(Object element)
  {
    return IconRegistry.getIcon(IconKey.Link);
  }

  @Override
  public String getText(Object element)
  {
    JoinNode node = (JoinNode) element;
    Dataset dataset = node.getDataset();
    if (dataset instanceof FullTableDataset)
    {
      // Full-table datasets show their display name.
      return ((FullTableDataset) dataset).getDisplayName();
    }
    else if (dataset instanceof CustomQueryDataset)
    {
      CustomQueryDataset cqd = (CustomQueryDataset) dataset;
      String query = cqd.getQuery();
      // Custom-query datasets show their query text after it passes through TextUtils.escapeText.
      return TextUtils.escapeText(query);
    }
    // Any other dataset type gets an empty label rather than an error.
    return "";
  }
}
