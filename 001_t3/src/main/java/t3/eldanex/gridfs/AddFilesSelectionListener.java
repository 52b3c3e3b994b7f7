/*
 * Handles the add-files button: it brings the owning tab forward in the app window, then starts
 * adding files.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFilesSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	AddFilesSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		owner.addFiles();
	}
}
