/*
 * Each time the button is selected, the owning column picker reloads its columns; the event
 * details are not used.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ColumnPickerButtonListener extends SelectionAdapter
{

  final ColumnPickerOwner owner;

  ColumnPickerButtonListener(ColumnPickerOwner owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.refreshColumns();
  }
}
