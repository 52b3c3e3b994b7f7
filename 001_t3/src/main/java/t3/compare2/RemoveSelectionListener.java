package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The menu's Remove item removes all selected comparisons through the owner.
 */
class RemoveSelectionListener extends SelectionAdapter {
    RemoveSelectionListener(ContextMenuAdapter contextMenuAdapter) {
        this.menuAdapter = contextMenuAdapter;
    }

    final ContextMenuAdapter menuAdapter;

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuAdapter.owner.removeSelectedComparisons();
    }
}
