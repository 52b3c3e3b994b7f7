/*
 * Converts between the once panel's widgets and a single-moment schedule in the dialog's current
 * zone. applySchedule ends by selecting panel 0, which rebuilds the dialog's schedule from the
 * widgets it has just set.
 */
package t3.f.scheduling;

import org.eclipse.swt.widgets.DateTime;

import app.task.SingularSchedule;
import app.task.TaskTarget;
import app.task.TaskSchedule;

/**
 * Maps the once panel's date and time widgets to a SingularSchedule.
 */
class OnceSection extends ScheduleSection
{
	final DateTime dateOnly;
	final DateTime timeOfDay;

	final ScheduleDialog dialog;

OnceSection(ScheduleDialog dialog, DateTime dateOnly, DateTime timeOfDay)
{
	this.dialog = dialog;
	this.dateOnly = dateOnly;
	this.timeOfDay = timeOfDay;
}


	@Override
	TaskSchedule createSchedule()
	{
		// SWT DateTime months run 0 to 11 and the schedule's run 1 to 12, so March is 2 in the
		// widget and 3 here. applySchedule subtracts 1 again.
		SingularSchedule sched = new SingularSchedule(TaskTarget.LOCAL, dialog.schedule.getZone(),
			dateOnly.getYear(), dateOnly.getMonth() + 1, dateOnly.getDay(),
			timeOfDay.getHours(), timeOfDay.getMinutes());

		sched.setTarget(dialog.getExecutionTarget());
		return sched;
	}

	@Override
	void applySchedule(TaskSchedule schedule)
	{
		SingularSchedule os = (SingularSchedule) schedule;

		dateOnly.setDate(os.getYear(), os.getMonth() - 1, os.getDay());

		timeOfDay.setTime(os.getHour(), os.getMinute(), 0);

		dialog.setExecutionTarget(os.getTarget());

		// This runs before the panel switch, so the label shows the zone of the incoming schedule.
		dialog.updateSummary();

		dialog.panelSelector.accept(0);
	}
}
