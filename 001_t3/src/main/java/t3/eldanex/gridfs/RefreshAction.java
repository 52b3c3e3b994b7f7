package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that runs the search again.
 */
class RefreshAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	RefreshAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Runs with the skip and limit as they stand; nothing is reset first.
		owner.onRemoveFailed();
	}
}
