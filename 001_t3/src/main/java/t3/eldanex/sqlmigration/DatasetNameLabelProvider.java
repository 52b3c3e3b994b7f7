/*
 * Shows the name of each row's JoinNode dataset, which UnusedDatasetChooser places in its Alias
 * column.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.Dataset;
import t3.utils.dataset.JoinNode;

class DatasetNameLabelProvider extends ColumnLabelProvider
{

  final UnusedDatasetChooser owner;

  DatasetNameLabelProvider(UnusedDatasetChooser owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    JoinNode node = (JoinNode) element;
    Dataset dataset = node.getDataset();
    return dataset.getName();
  }
}
