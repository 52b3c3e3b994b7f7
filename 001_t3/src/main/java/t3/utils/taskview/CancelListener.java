/*
 * Menu selection handler that asks the owning view's controller to close the background operation
 * captured when the Cancel item was built.
 */
package t3.utils.taskview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.progress.BackgroundOp;

class CancelListener extends SelectionAdapter {
    final TaskTreeView owner;

    final BackgroundOp op;

    CancelListener(TaskTreeView owner, BackgroundOp op) {
        this.owner = owner;
        this.op = op;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.controller.close(op);
    }
}
