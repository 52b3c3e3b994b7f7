/*
 * Handles the save button: it brings the owning tab forward in the app window, then saves the
 * selected files to disk.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveToDiskSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	SaveToDiskSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		owner.saveSelectedToDisk();
	}
}
