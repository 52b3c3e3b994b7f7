/*
 * Schedule column for tasks: the text is the schedule's display text and description joined by a
 * space with the first letter capitalised, or empty for an unscheduled task. For a scheduled task
 * whose licence lacks task scheduling, the cell also gets a warning icon and a tooltip saying the
 * schedule will not run but manual runs still work.
 */
package t3.f.scheduling;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.task.Task;
import app.task.TaskSchedule;
import t3.utils.AppLicense;
import t3.utils.Feature;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ScheduleLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
        final Task task = (Task)element;
        final TaskSchedule schedule = task.getSchedule();

        final String description = schedule != null
                ? String.format("%s %s", schedule.getDisplayText(), schedule.describe())
                : "";
        return StringUtils.capitalize(description);
    }

    @Override
    public Image getImage(Object element) {
        final Task task = (Task)element;
        // Unscheduled tasks return before the licence check, so they never show the warning.
        if (task.getSchedule() == null) {
            return null;
        }

        if (!AppLicense.hasFeature(Feature.TASK_SCHEDULING)) {
            return IconRegistry.getIcon(IconKey.Warning);
        }

        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        final Task task = (Task)element;
        if (task.getSchedule() == null) {
            return null;
        }

        if (!AppLicense.hasFeature(Feature.TASK_SCHEDULING)) {
            // The third argument fills %3$s with a blank line between the two sentences.
            return String.format(
                    "%1$s is only available in %2$s.%3$s"
                            + "The task will no longer run on the saved schedule. However, the task can still be executed manually.",
                    Feature.TASK_SCHEDULING.getFeature(),
                    Feature.TASK_SCHEDULING.getEnablingEditionsAsString("and"),
                    "\n\n");
        }

        return null;
    }
}
