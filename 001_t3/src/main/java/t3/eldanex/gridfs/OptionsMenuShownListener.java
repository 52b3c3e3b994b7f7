/*
 * Rebuilds the options drop-down every time it opens, so its check items reflect the tab's current
 * absolutePath, replaceFiles and confirmView fields. Each item gets a listener that holds this
 * object and that item, and the listener reaches the owner tab through it to store flags and fire
 * state changes.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class OptionsMenuShownListener extends MenuAdapter
{
	final Menu menu;
	final GridFsViewTab owner;

	OptionsMenuShownListener(GridFsViewTab owner, Menu menu)
	{
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e)
	{
		MenuItem[] items;
		MenuItem item;

		// The old items are disposed first; without this, each showing would append another copy
		// of the three options.
		items = menu.getItems();
		for (MenuItem i : items)
			i.dispose();
		item = new MenuItem(menu, SWT.CHECK);
		item.setText("&Add with absolute paths"); //$NON-NLS-1$
		item.setSelection(owner.absolutePath);
		item.addSelectionListener(new AbsolutePathItemListener(this, item));

		item = new MenuItem(menu, SWT.CHECK);
		item.setText("&Replace existing files with same name"); //$NON-NLS-1$
		item.setSelection(owner.replaceFiles);
		item.addSelectionListener(new ReplaceItemListener(this, item));

		// The separator sets the viewing option apart from the two options that affect adding
		// files.
		new MenuItem(menu, SWT.SEPARATOR);
		item = new MenuItem(menu, SWT.CHECK);
		item.setText("Confirm before &viewing a file"); //$NON-NLS-1$
		item.setSelection(owner.confirmView);
		item.addSelectionListener(new ConfirmViewItemListener(this, item));
	}
}
