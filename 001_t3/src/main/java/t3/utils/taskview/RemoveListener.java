/*
 * Remove menu handler that asks the owning view's controller to remove the finished top-level
 * operation captured when the menu was built.
 */
package t3.utils.taskview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.progress.BackgroundOp;

class RemoveListener extends SelectionAdapter {
    final TaskTreeView owner;

    final BackgroundOp op;

    RemoveListener(TaskTreeView owner, BackgroundOp op) {
        this.owner = owner;
        this.op = op;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.controller.remove(op);
    }
}
