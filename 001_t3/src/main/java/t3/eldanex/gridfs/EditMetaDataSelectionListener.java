/*
 * Handles the edit-metadata button: it brings the owning tab forward in the app window, then opens
 * metadata editing for the tab.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMetaDataSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	EditMetaDataSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		owner.editMetaData();
	}
}
