/*
 * Rebuilds the dialog's schedule and preview each time the daily panel's time widget changes.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DailyTimeListener extends SelectionAdapter
{

	final ScheduleDialog dialog;

DailyTimeListener(ScheduleDialog dialog)
{
	this.dialog = dialog;
}


	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.updatePreview();
	}
}
