/*
 * Double-click handler that opens the status log dialog for the operation behind the selected row.
 * Only rows whose data is an OpItem react, and the log shown is that of the line's owning task;
 * rows holding a BackgroundOp itself are ignored.
 */
package t3.utils.taskview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpItem;

class MouseHandler extends MouseAdapter {
    final TaskTreeView owner;

    MouseHandler(TaskTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent event) {
        TreeItem[] selection = owner.tree.getSelection();
        if (selection == null || selection.length == 0) return;

        if (selection[0].getData() instanceof OpItem) {
            BackgroundOp op = ((OpItem)selection[0].getData()).getTask();
            owner.showStatusLog(op);
        }
    }
}
