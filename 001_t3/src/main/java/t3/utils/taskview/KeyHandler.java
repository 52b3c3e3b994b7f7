/*
 * Keyboard handler that turns the Delete key on the task tree into cancel or remove. The selected
 * row is resolved to its operation, whether the row holds the operation itself or one of its
 * description lines. A running or pending operation is closed, and a finished top-level one is
 * removed, matching the Cancel and Remove menu items.
 */
package t3.utils.taskview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.progress.BackgroundOp;
import t3.utils.progress.OpController;
import t3.utils.progress.OpItem;
import t3.utils.background.OpStatus;

class KeyHandler extends KeyAdapter {
    final TaskTreeView owner;

    final OpController controller;

    KeyHandler(TaskTreeView owner, OpController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.keyCode != SWT.DEL) return;

        TreeItem[] selection = owner.tree.getSelection();
        if (selection == null || selection.length == 0) { return; }
        BackgroundOp op;
        if (selection[0].getData() instanceof BackgroundOp) {
            op = (BackgroundOp)selection[0].getData();
        } else if (selection[0].getData() instanceof OpItem) {
            op = ((OpItem)selection[0].getData()).getTask();
        } else {
            return;
        }

        // A finished operation that is not a root matches neither branch, so Delete does nothing
        // for it.
        if (op.getState() == OpStatus.RUNNING || op.getState() == OpStatus.PENDING) {
            controller.close(op);
        } else if (op.isRoot()) {
            controller.remove(op);
        }
    }
}
