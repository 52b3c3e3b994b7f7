/*
 * Shows each entry's task name in the "Task name" column, with the task's details as its tooltip.
 */
package t3.f.scheduling;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskEntry;

class TaskNameLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		return ((TaskEntry) element).getTask().getName();
	}

	@Override
	public String getToolTipText(Object element) {
		return ((TaskEntry) element).getTask().getDetails();
	}
}
