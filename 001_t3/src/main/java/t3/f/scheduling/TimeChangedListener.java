/*
 * Handles time changes on the once panel. updatePreview rebuilds the schedule first, so
 * updateSummary then reads the new schedule's zone.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TimeChangedListener extends SelectionAdapter
{

	final ScheduleDialog dialog;

TimeChangedListener(ScheduleDialog dialog)
{
	this.dialog = dialog;
}


	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.updatePreview();
		dialog.updateSummary();
	}
}
