/*
 * Labels a viewer column for TaskStatus rows, showing the task name as cell text and the task ID
 * as tooltip.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskStatus;

class ExecutionLabelProvider extends ColumnLabelProvider
{
	@Override
	public String getText(Object element)
	{
		TaskStatus exec = (TaskStatus) element;
		return exec.getTaskName();
	}

	@Override
	public String getToolTipText(Object element)
	{
		TaskStatus exec = (TaskStatus) element;
		return "Execution ID: " + exec.getTaskId();
	}
}
