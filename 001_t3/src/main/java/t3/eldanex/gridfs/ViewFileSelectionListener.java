/*
 * Handles the view button: it brings the owning tab forward in the app window, then views the
 * selected file.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ViewFileSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	ViewFileSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		owner.viewSelectedFile();
	}
}
