package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.appprops.AppProperties;

/**
 * Keeps the confirm-before-view option in step across the stored flag, the owner field and saved
 * settings.
 */
class ConfirmViewItemListener extends SelectionAdapter
{
	final MenuItem menuItem;
	final OptionsMenuShownListener menuListener;

	ConfirmViewItemListener(OptionsMenuShownListener menuListener, MenuItem menuItem)
	{
		this.menuListener = menuListener;
		this.menuItem = menuItem;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Checked sets the flag through setFlag; unchecked stores 0 explicitly.
		if (menuItem.getSelection())
			AppProperties.getInstance().getInstructionFlags().setFlag("gridfs_confirm_view"); //$NON-NLS-1$
		else
			AppProperties.getInstance().getInstructionFlags().setInt("gridfs_confirm_view", 0); //$NON-NLS-1$
		// Owner field and settings follow the stored flag.
		menuListener.owner.confirmView = menuItem.getSelection();
		menuListener.owner.fireStateChanged();
	}
}
