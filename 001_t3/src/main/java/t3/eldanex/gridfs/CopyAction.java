package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that copies the selected values.
 */
class CopyAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	CopyAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.copySelectedValues();
	}
}
