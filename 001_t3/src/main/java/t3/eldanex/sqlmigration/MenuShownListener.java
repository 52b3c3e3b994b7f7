package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter
{

  final Menu menu;
  final ColumnPickerOwner owner;

  /**
   * Lets the owner fill the given menu whenever it is shown
   */
  MenuShownListener(ColumnPickerOwner owner, Menu menu)
  {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e)
  {
    // Fills the menu again each time it is shown.
    owner.populateMenu(menu);
  }

}
