package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that saves the selected files to disk.
 */
class SaveToDiskAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	SaveToDiskAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Acts on whatever is selected when the item is clicked.
		owner.saveSelectedToDisk();
	}
}
