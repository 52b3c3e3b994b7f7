/*
 * Brings the tab's window forward, resets the skip field to 0 and then calls the tab's
 * onRemoveFailed.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the first page: skip goes back to 0.
 */
class FirstPageAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	FirstPageAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		owner.skipText.setText("0");
		owner.onRemoveFailed();
	}
}
