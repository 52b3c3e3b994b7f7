package t3.eldanex.sqlmigration;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Fills the dataset tree's context menu each time it opens.
 */
class TreeMenuListener extends MenuAdapter
{

  final DatasetTree owner;
  final Menu menu;

  /**
   * Lets the dataset tree fill its context menu whenever it is shown
   */
  TreeMenuListener(DatasetTree owner, Menu menu)
  {
    this.owner = owner;
    this.menu = menu;
  }

  @Override
  public void menuShown(MenuEvent e)
  {
    // Filled again on every showing, so the items match the state at that moment.
    owner.fillContextMenu(menu);
  }

}
