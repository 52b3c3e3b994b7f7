package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the search again with the current skip.
 */
class RunQueryAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	RunQueryAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Brings the window forward first; unlike the paging actions, the skip field is left as it
		// is.
		owner.showInAppWindow();
		owner.onRemoveFailed();
	}
}
