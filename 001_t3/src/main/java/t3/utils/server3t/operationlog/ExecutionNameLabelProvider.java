/*
 * Labels a viewer column with each TaskStatus row's task type; other element types fail the cast.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskStatus;

class ExecutionNameLabelProvider extends ColumnLabelProvider
{
	@Override
	public String getText(Object element)
	{
		TaskStatus exec = (TaskStatus) element;
		return exec.getTaskType();
	}
}
