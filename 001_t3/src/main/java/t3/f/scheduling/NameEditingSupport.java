/*
 * Makes the task-name column editable in place: each edit gets a new text cell editor seeded with
 * the task's name, and a changed name goes to TaskManager for renaming. A rename failure is shown
 * in an error dialog on the UI thread, and the owning control's view is refreshed after the
 * attempt.
 */
package t3.f.scheduling;

import java.io.IOException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

import app.task.Task;
import app.task.TaskManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtHelper;

class NameEditingSupport extends EditingSupport {

    private final TableViewer table;
    /**
     * Passed as the key to SwtHelper.runOnceOnUi when reporting a rename error.
     */
    private final Object lock;
    final CustomControl owner;

    NameEditingSupport(CustomControl owner, TableViewer table) {
        super(table);
        this.owner = owner;
        this.table = table;
        lock = new Object();
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new NameCellEditor(this, table.getTable());
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        if (!(element instanceof Task)) {
            return null;
        }

        Task indexTask = (Task)element;
        return indexTask.getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        if (!(element instanceof Task)) {
            return;
        }

        Task indexTask = (Task)element;
        if (value instanceof String) {
            String name = (String)value;

            // An unchanged name returns here, skipping both the rename and the refresh.
            if (indexTask.getName().equals(value)) {
                return;
            }

            try {
                TaskManager.getInstance().renameTask(indexTask, name);
            } catch (IOException ioe) {
                SwtHelper.runOnceOnUi(lock, (Runnable) () -> MessageDialogs.showError(owner.getShell(), "Failed to rename task", ioe.getMessage()));
            }
        }

        // Runs after a rename attempt, whether or not it failed, and also when the value is not a
        // String.
        owner.refreshView();
    }
}
