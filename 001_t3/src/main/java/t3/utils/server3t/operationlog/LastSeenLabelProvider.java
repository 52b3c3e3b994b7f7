/*
 * Column label provider that shows how long a task has run, formatted by TimeFormatter, or "n/a"
 * when the task has no start time.
 */
package t3.utils.server3t.operationlog;

import java.time.Duration;
import java.time.Instant;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.server3t.TaskStatus;
import t3.utils.time.TimeFormatter;

class LastSeenLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        TaskStatus status = (TaskStatus) element;
        if (status.getStartTime() == null) {
            return "n/a";
        }
        Instant end;
        // A task with no end time is still running, so its duration is measured up to the current
        // instant and grows on each label refresh.
        if ((end = status.getEndTime()) == null) {
            end = Instant.now();
        }
        Duration time = Duration.between(status.getStartTime(), end);
        return TimeFormatter.format(time);
    }
}
