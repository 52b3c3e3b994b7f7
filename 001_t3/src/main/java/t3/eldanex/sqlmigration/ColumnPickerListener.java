/*
 * Each selection makes the owning column picker reload its columns; the event details are not
 * used.
 */
package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ColumnPickerListener extends SelectionAdapter
{

  final ColumnPickerOwner owner;

  ColumnPickerListener(ColumnPickerOwner owner)
  {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    owner.refreshColumns();
  }

}
