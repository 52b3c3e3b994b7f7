package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The menu's Configure item opens the owner's editor for the selected comparison.
 */
class ConfigureSelectionListener extends SelectionAdapter {
    ConfigureSelectionListener(ContextMenuAdapter contextMenuAdapter) {
        this.menuAdapter = contextMenuAdapter;
    }

    final ContextMenuAdapter menuAdapter;

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuAdapter.owner.editSelectedComparison();
    }
}
