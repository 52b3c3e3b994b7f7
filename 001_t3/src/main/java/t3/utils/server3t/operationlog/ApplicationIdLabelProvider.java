/*
 * Supplies the cell text and tooltip for a table column showing each task's application ID. The
 * cell text is formatted by OperationLogTab.describeInstance, while the tooltip shows the raw ID
 * after a fixed label.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskStatus;

class ApplicationIdLabelProvider extends ColumnLabelProvider
{
    @Override
    public String getText(Object element)
    {
        TaskStatus task = (TaskStatus) element;

        String applicationId = task.getApplicationId();
        return OperationLogTab.describeInstance(applicationId);
    }

    @Override
    public String getToolTipText(Object element)
    {
        TaskStatus task = (TaskStatus) element;
        return "Application ID: " + task.getApplicationId();
    }
}
