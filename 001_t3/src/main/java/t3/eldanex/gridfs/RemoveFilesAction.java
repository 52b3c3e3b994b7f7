package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that removes the selected files.
 */
class RemoveFilesAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	RemoveFilesAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Acts on whatever is selected when the item is clicked.
		owner.removeSelectedFiles();
	}
}
