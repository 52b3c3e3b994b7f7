/*
 * Labels the left operand of a join row with the ColumnLink's left column.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.dataset.ColumnLink;

class JoinColumnLabelProvider extends ColumnLabelProvider
{
  final ColumnPickerOwner owner;

  /**
   * Displays the left operand
   */
  JoinColumnLabelProvider(ColumnPickerOwner owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    ColumnLink link = (ColumnLink) element;
    String selection = link.getLeftColumn();
    // A link whose left column is still null shows a prompt to pick one instead of an empty cell.
    return selection != null ? selection : "(click here to select column)";
  }
}
