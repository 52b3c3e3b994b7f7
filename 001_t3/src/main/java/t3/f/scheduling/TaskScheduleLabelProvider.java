/*
 * Shows a task's schedule as its display text followed by its description, with the first
 * character upper-cased; a task without a schedule gets an empty cell.
 */
package t3.f.scheduling;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.task.TaskSchedule;
import t3.utils.server3t.TaskEntry;

class TaskScheduleLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		TaskSchedule taskSchedule = ((TaskEntry) element).getTask().getSchedule();
		String scheduleString = "";
		if (taskSchedule != null) {
			scheduleString = String.format("%s %s", taskSchedule.getDisplayText(), taskSchedule.describe());
		}
		return StringUtils.capitalize(scheduleString);
	}
}
