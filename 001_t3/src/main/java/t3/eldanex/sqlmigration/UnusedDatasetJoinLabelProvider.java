package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.JoinNode;

/**
 * Joined on column of the unused-dataset chooser: the join condition of each offered join.
 */
class UnusedDatasetJoinLabelProvider extends ColumnLabelProvider
{

  final UnusedDatasetChooser owner;

  UnusedDatasetJoinLabelProvider(UnusedDatasetChooser owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    JoinNode node = (JoinNode) element;
    // The joined dataset's name goes first and the offering node's own dataset name second.
    return DatasetTree.joinCondition(node.getJoinedDatasetName(), node.getDataset().getName(), node.getLinks());
  }
}
