package t3.f.scheduling;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

import t3.tasks.ExecutionTarget;
import t3.tasks.RecurringSchedule;
import app.task.TaskSchedule;

/**
 * Daily is stored as a recurring schedule with month days "*" and no weekdays, which
 * panelForSchedule detects.
 */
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
		// Hour and minute are zero-padded to two digits; e.g. 7:05 becomes "07" and "05".
		RecurringSchedule schedule = new RecurringSchedule(ExecutionTarget.LOCAL, dialog.schedule.getZone(),
			"*", "",
			String.format("%02d", timeOfDay.getHours()), String.format("%02d", timeOfDay.getMinutes()));
		schedule.setTarget(dialog.getExecutionTarget());

		return schedule;
	}

	@Override
	void applySchedule(TaskSchedule schedule)
	{
		RecurringSchedule rs = (RecurringSchedule) schedule;

		timeOfDay.setTime(Integer.parseInt(rs.getHourValue().getValue()), Integer.parseInt(rs.getMinuteValue().getValue()), 0);

		dialog.setExecutionTarget(rs.getTarget());
		label.setText(schedule.getZoneAbbreviation());

		// Index 1 shows the daily panel and recomputes the preview.
		dialog.panelSelector.accept(1);
	}
}
