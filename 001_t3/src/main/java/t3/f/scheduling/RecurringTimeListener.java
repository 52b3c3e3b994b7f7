/*
 * Rebuilds the schedule and refreshes the preview text whenever the recurring panel's time widget
 * changes.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RecurringTimeListener  extends SelectionAdapter
{

	final ScheduleDialog dialog;

RecurringTimeListener(ScheduleDialog dialog)
{
	this.dialog = dialog;
}


	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.updatePreview();
	}
}
