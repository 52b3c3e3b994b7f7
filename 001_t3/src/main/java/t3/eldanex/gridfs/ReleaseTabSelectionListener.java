/*
 * Handles a selection by asking the owning tab to release itself, without first showing it in the
 * app window.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReleaseTabSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	ReleaseTabSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.releaseTab();
	}
}
