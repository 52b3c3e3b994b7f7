/*
 * Labels a viewer column with a task status's start time, formatted by TimeFormatter.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskStatus;
import t3.utils.time.TimeFormatter;

class StartTimeLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        // Each row element must be a TaskStatus; any other element throws ClassCastException.
        TaskStatus status = (TaskStatus) element;
        if (status.getStartTime() == null) {
            return "n/a";
        }
        return TimeFormatter.format(status.getStartTime());
    }
}
