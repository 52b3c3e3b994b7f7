package t3.eldanex.sqlmigration;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class EqualsLabelProvider extends ColumnLabelProvider
{
  final ColumnPickerOwner owner;

  /**
   * Displays the equals sign between the joined columns
   */
  EqualsLabelProvider(ColumnPickerOwner owner)
  {
    this.owner = owner;
  }

  @Override
  public String getText(Object element)
  {
    // The same constant label for every row, whatever the element.
    return "=";
  }
  
}
