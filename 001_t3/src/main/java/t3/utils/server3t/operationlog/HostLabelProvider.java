/*
 * Table column label provider that casts each row element to TaskStatus and shows its status
 * string.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskStatus;

class HostLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        TaskStatus status = (TaskStatus) element;
        return status.getStatus();
    }
}
