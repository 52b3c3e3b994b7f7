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
		// Checked clears the stored answer so the view is confirmed again; unchecked stores 0, which
		// skips the confirmation.
		if (menuItem.getSelection())
			AppProperties.getInstance().getInstructionFlags().remove("gridfs_confirm_view"); //$NON-NLS-1$
		else
			AppProperties.getInstance().getInstructionFlags().set("gridfs_confirm_view", 0); //$NON-NLS-1$
		// Owner field and settings follow the stored flag.
		menuListener.owner.confirmView = menuItem.getSelection();
		menuListener.owner.fireStateChanged();
	}
}
