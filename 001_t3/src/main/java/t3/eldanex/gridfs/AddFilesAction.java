/*
 * Passes the context menu selection on to the owning GridFsViewTab's addFiles.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that adds files.
 */
class AddFilesAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	AddFilesAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.addFiles();
	}
}
