/*
 * Labels a column-picker row with the right-hand column of its ColumnLink.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.ColumnLink;

class ColumnNameLabelProvider extends ColumnLabelProvider
{

  final ColumnPickerOwner owner;

  /**
   * Label provider used by column pickers
   */
  ColumnNameLabelProvider(ColumnPickerOwner owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    ColumnLink link = (ColumnLink) element;
    String selection = link.getRightColumn();
    // A link whose right column is still null shows a prompt to pick one instead of an empty cell.
    return selection != null ? selection : "(click here to select column)";
  }
}
