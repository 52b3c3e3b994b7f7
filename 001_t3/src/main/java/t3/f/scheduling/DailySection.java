/*
 * Converts between the daily panel's time widget and a recurring schedule whose month-day field is
 * "*" and whose weekday field is empty. Loading a schedule also sets the target radios and the
 * zone label.
 */
package t3.f.scheduling;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import app.task.TaskTarget;
import app.task.RecurringSchedule;
import app.task.TaskSchedule;

class DailySection extends ScheduleSection
{
	final DateTime timeOfDay;
	final Label label;

	final ScheduleDialog dialog;

DailySection(ScheduleDialog dialog, DateTime timeOfDay, Label label)
{
	this.dialog = dialog;
	this.timeOfDay = timeOfDay;
	this.label = label;
}


	@Override
	TaskSchedule createSchedule()
	{
		// Hour and minute are zero-padded, e.g. 7:05 becomes "07" and "05". applySchedule reads
		// them back with Integer.parseInt, so a non-numeric field throws NumberFormatException.
		RecurringSchedule schedule = new RecurringSchedule(TaskTarget.LOCAL, dialog.schedule.getZone(),
			"*", "",
			String.format("%02d", timeOfDay.getHours()), String.format("%02d", timeOfDay.getMinutes()));
		schedule.setTarget(dialog.getExecutionTarget());

		return schedule;
	}

	@Override
	void applySchedule(TaskSchedule schedule)
	{
		RecurringSchedule rs = (RecurringSchedule) schedule;

		timeOfDay.setTime(Integer.parseInt(rs.getHourField().getPattern()), Integer.parseInt(rs.getMinuteField().getPattern()), 0);

		dialog.setExecutionTarget(rs.getTarget());
		label.setText(schedule.getZoneAbbreviation());

		// Index 1 shows the daily panel and runs updatePreview, which rebuilds the dialog's
		// schedule from the widgets just set.
		dialog.panelSelector.accept(1);
	}
}
