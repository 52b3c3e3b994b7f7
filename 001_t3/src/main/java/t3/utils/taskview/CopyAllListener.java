/*
 * Menu selection handler that copies the text of every row in the owning view to the clipboard
 * through copyAll.
 */
package t3.utils.taskview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyAllListener extends SelectionAdapter {
    final TaskTreeView owner;

    CopyAllListener(TaskTreeView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.copyAll();
    }
}
