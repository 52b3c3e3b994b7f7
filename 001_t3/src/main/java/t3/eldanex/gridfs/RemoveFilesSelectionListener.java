/*
 * Handles the remove button: it brings the owning tab forward in the app window, then removes the
 * files currently selected.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFilesSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	RemoveFilesSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		owner.removeSelectedFiles();
	}
}
