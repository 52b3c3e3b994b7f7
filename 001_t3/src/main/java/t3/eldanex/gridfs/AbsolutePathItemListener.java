/*
 * Applies the absolute-path option when its check menu item is toggled. It stores 1 or 0 under the
 * gridfs_add_abs_path instruction flag, copies the check state onto the owning tab, which it
 * reaches through the menu listener, and then fires a state change.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.appprops.AppProperties;

class AbsolutePathItemListener extends SelectionAdapter
{
	final MenuItem menuItem;
	final OptionsMenuShownListener menuListener;

	AbsolutePathItemListener(OptionsMenuShownListener menuListener, MenuItem menuItem)
	{
		this.menuListener = menuListener;
		this.menuItem = menuItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (menuItem.getSelection())
			AppProperties.getInstance().getInstructionFlags().set("gridfs_add_abs_path", 1); //$NON-NLS-1$
		else
			AppProperties.getInstance().getInstructionFlags().set("gridfs_add_abs_path", 0); //$NON-NLS-1$
		menuListener.owner.absolutePath = menuItem.getSelection();
		menuListener.owner.fireStateChanged();
	}
}
