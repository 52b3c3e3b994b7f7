/*
 * Fills the "Task type" column with the task type's description, unchanged.
 */
package t3.f.scheduling;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskEntry;

class TaskTypeLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		return ((TaskEntry) element).getTask().getTaskType().getDescription();
	}
}
