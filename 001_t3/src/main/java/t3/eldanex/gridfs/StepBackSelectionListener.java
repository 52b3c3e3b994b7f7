/*
 * Handles the step-back button: it brings the owning tab forward in the app window, then runs the
 * owner's search with an argument of -1.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StepBackSelectionListener extends SelectionAdapter
{
	final GridFsViewTab owner;

	StepBackSelectionListener(GridFsViewTab owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		owner.runSearch(-1);
	}
}
