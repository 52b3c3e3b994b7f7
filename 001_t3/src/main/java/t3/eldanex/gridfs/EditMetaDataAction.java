package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu item that edits the meta data of the selected file.
 */
class EditMetaDataAction extends SelectionAdapter
{
	final GridFsViewTab owner;
	EditMetaDataAction(GridFsViewTab owner)
	{
		this.owner = owner;
	}
	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.editMetaData();
	}
}
