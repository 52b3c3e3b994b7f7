/*
 * Applies the replace-files option when its check menu item is toggled. It stores 1 or 0 under the
 * gridfs_replace instruction flag, copies the check state into the owner tab's replaceFiles field,
 * then fires a state change.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.appprops.AppProperties;

class ReplaceItemListener extends SelectionAdapter
{
	final MenuItem menuItem;
	final OptionsMenuShownListener menuListener;

	ReplaceItemListener(OptionsMenuShownListener menuListener, MenuItem menuItem)
	{
		this.menuListener = menuListener;
		this.menuItem = menuItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		if (menuItem.getSelection())
			AppProperties.getInstance().getInstructionFlags().set("gridfs_replace", 1); //$NON-NLS-1$
		else
			AppProperties.getInstance().getInstructionFlags().set("gridfs_replace", 0); //$NON-NLS-1$
		menuListener.owner.replaceFiles = menuItem.getSelection();
		menuListener.owner.fireStateChanged();
	}
}
