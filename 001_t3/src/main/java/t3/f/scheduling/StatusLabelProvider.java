/*
 * Status column that shows only an icon and tooltip per task, picked in priority order: invalid
 * task, then one the licence does not let be scheduled, then missing saved connections, otherwise
 * ready.
 */
package t3.f.scheduling;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.task.InvalidTask;
import app.task.Task;

class StatusLabelProvider extends ColumnLabelProvider {
    /**
     * Owner supplying the per-task connection flags and the shared status icons.
     */
    final CustomControl owner;

    StatusLabelProvider(CustomControl owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return "";
    }

    @Override
    public Image getImage(Object element) {
        final Task task = (Task) element;
        if (task instanceof InvalidTask) {
            return CustomControl.invalidIcon;
        }

        if (!task.canSchedule()) {
            return CustomControl.lockedIcon;
        }

        // Per-task flag telling whether all saved connections still exist
        if (!(Boolean) owner.connectionStatus.get(task.hashCode())){
            return CustomControl.warningIcon;
        }

        return CustomControl.readyIcon;

    }

    @Override
    public String getToolTipText(Object element) {
        // The tooltip asks connectionsExist directly, while the icon reads the owner's
        // connectionStatus entry looked up by the task's hashCode.
        final Task schedule = (Task)element;
        if (schedule instanceof InvalidTask) {
            return schedule.describe();
        }

        if (!schedule.canSchedule()) {
            return "This task cannot be edited or executed with your current license.";
        }

        if (!schedule.connectionsExist()) {
            return "One or more saved connections no longer exist. Please review this task.";
        }

        return "This task is ready to be executed.";
    }
}
