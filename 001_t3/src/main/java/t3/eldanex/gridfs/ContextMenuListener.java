package t3.eldanex.gridfs;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the table's context menu each time it opens, so it follows the selection.
 */
class ContextMenuListener extends MenuAdapter
{
	final GridFsViewTab owner;
	final Menu menu;
	ContextMenuListener(GridFsViewTab owner, Menu menu)
	{
		this.owner = owner;
		this.menu = menu;
	}
	@Override
	public void menuShown(MenuEvent e)
	{
		// Old items are disposed first; otherwise each opening would add another full set.
		for (MenuItem item : menu.getItems())
			item.dispose();
		owner.fillContextMenu(menu);
	}
}
