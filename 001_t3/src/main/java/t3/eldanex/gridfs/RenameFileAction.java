package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that starts editing the name of the selected file.
 */
class RenameFileAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	RenameFileAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		// Only starts editing the cell; nothing is renamed here.
		owner.editSelectedCell();
	}
}
