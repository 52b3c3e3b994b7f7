/*
 * Copy menu handler that places the text of a captured tree row on the system clipboard.
 */
package t3.utils.taskview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.SystemClipboard;

class CopyItemListener extends SelectionAdapter {
    final TaskTreeView owner;

    final TreeItem[] items;

    CopyItemListener(TaskTreeView owner, TreeItem[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // fillMenu only builds this listener for a non-empty selection, so element zero exists;
        // any further selected rows are ignored.
        SystemClipboard.copy(items[0].getText());
    }
}
