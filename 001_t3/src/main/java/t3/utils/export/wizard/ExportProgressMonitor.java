/*
 * Progress part that remembers the current task name and passes it to the JFace blocked handler.
 * It calls that handler only while the owning dialog's suppressBlocked flag is false. The part's
 * own display is always updated first.
 */
package t3.utils.export.wizard;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class ExportProgressMonitor extends ProgressMonitorPart {
    String taskName = null;

    final ExportDialog dialog;

    ExportProgressMonitor(ExportDialog dialog, Composite parent, Layout pmlayout, boolean createStopButton) {
        super(parent, pmlayout, createStopButton);
        this.dialog = dialog;
    }

    @Override
    public void setBlocked(IStatus reason) {
        super.setBlocked(reason);
        // The inherited blocked state is set whether or not the shared handler is shown.
        if (!dialog.suppressBlocked) {
            Dialog.getBlockedHandler().showBlocked(getShell(), this, reason, taskName);
        }
    }

    @Override
    public void clearBlocked() {
        super.clearBlocked();
        if (!dialog.suppressBlocked) {
            Dialog.getBlockedHandler().clearBlocked();
        }
    }

    @Override
    public void beginTask(String name, int totalWork) {
        super.beginTask(name, totalWork);
        // beginTask and setTaskName both overwrite the remembered name.
        this.taskName = name;
    }

    @Override
    public void setTaskName(String name) {
        super.setTaskName(name);
        this.taskName = name;
    }

    @Override
    public void subTask(String name) {
        super.subTask(name);
        // A subtask name is used only when no task name is set yet. Example: after
        // beginTask("Export"), a call to subTask("users") leaves the name as "Export".
        if (this.taskName == null) {
            this.taskName = name;
        }
    }
}
