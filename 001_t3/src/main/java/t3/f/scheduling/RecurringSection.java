/*
 * Builds a recurring schedule from the month-day and weekday toggle bars plus the time widget, and
 * restores those widgets from a schedule. Each toggle item carries its pattern token under the
 * "PatternKey" data key. Selected tokens are joined with commas, and on restore an item is
 * selected when its token appears in the schedule's field.
 */
package t3.f.scheduling;

import java.util.stream.Collectors;

import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import app.task.RecurringSchedule;
import app.task.TaskSchedule;
import app.task.TaskTarget;

class RecurringSection extends ScheduleSection
{
	final DateTime dateTime;
	final Label label;

	final ScheduleDialog dialog;

RecurringSection(ScheduleDialog dialog, DateTime dateTime, Label label)
{
	this.dialog = dialog;
	this.dateTime = dateTime;
	this.label = label;
}


	@Override
	TaskSchedule createSchedule()
	{
		// Pull Month days options
		String monthDaysOption = dialog.monthDays.getItems().stream()
			.filter(ToolItem::getSelection)
			.map(ti -> (String) ti.getData("PatternKey"))
			.collect(Collectors.joining(","));

		// Pull Weekdays options
		String weekdaysOption = dialog.weekdays.getWeekdayItems().stream()
			.filter(ToolItem::getSelection)
			.map(ti -> (String) ti.getData("PatternKey"))
			.collect(Collectors.joining(","));

		// When no item is selected, the field is an empty string. updatePreview then decides, from
		// describe, whether Save is enabled.
		RecurringSchedule schedule =
			new RecurringSchedule(TaskTarget.LOCAL, dialog.schedule.getZone(),
				monthDaysOption, weekdaysOption,
				String.format("%02d", dateTime.getHours()), String.format("%02d", dateTime.getMinutes()));

		schedule.setTarget(dialog.getExecutionTarget());
		return schedule;
	}

	@Override
	void applySchedule(TaskSchedule schedule)
	{
		RecurringSchedule rs = (RecurringSchedule) schedule;
		// Wrapping the pattern in commas makes the match whole-token. With "1,15", the text
		// ",1,15," contains ",1," but not ",5,", although "15" contains "5". A pattern such as
		// "1-5" selects no item.
		String activeMonthDaysPattern = "," + rs.getDayOfMonthField().getPattern() + ",";
		for (ToolItem item : dialog.monthDays.getItems())
		{
			item.setSelection(activeMonthDaysPattern.contains("," + item.getData("PatternKey") + ","));
		}

		String activeWeekdayPattern = "," + rs.getDayOfWeekField().getPattern() + ",";
		for (ToolItem item : dialog.weekdays.getWeekdayItems())
		{
			item.setSelection(activeWeekdayPattern.contains("," + item.getData("PatternKey") + ","));
		}


		dateTime.setTime(Integer.parseInt(rs.getHourField().getPattern()), Integer.parseInt(rs.getMinuteField().getPattern()), 0);

		dialog.setExecutionTarget(rs.getTarget());
		label.setText(schedule.getZoneAbbreviation());

		// Index 2 shows the recurring panel and runs updatePreview on the restored widgets.
		dialog.panelSelector.accept(2);
	}
}
