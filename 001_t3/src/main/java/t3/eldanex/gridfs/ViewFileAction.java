package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that opens the selected file.
 */
class ViewFileAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	ViewFileAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Acts on whatever is selected when the item is clicked.
		owner.viewSelectedFile();
	}
}
