/*
 * Forwards each showing of the tree's pop-up menu to the owner's onContextMenu, passing that menu
 * so it can be filled just before it appears.
 */
package t3.utils.tree;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class SearchMenuListener extends MenuAdapter
{
    final Menu menu;
    final SearchableConnectionTree owner;

    SearchMenuListener(SearchableConnectionTree outer, Menu menu)
    {
        owner = outer;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e)
    {
        owner.onContextMenu(menu);
    }
}
