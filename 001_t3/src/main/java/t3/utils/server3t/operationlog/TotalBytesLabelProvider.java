/*
 * Column label provider that shows each task's total byte count, formatted by
 * TextUtils.formatBytes, with one TaskStatus per row element.
 */
package t3.utils.server3t.operationlog;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.TextUtils;
import t3.utils.server3t.TaskStatus;

class TotalBytesLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        TaskStatus status = (TaskStatus) element;
        return TextUtils.formatBytes(status.getTotalBytes());
    }
}
