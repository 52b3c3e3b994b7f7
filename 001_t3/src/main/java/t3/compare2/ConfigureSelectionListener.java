/*
 * Handles a click on a Configure item in one of two modes, which the constructor fixes. Built from
 * a context-menu adapter, it edits whatever comparison is selected in the owning tab at click
 * time. Built from a tab and an entry, it opens that stored entry directly.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.compare.gui.model.ComparisonEntry;

class ConfigureSelectionListener extends SelectionAdapter {
    ConfigureSelectionListener(ContextMenuAdapter contextMenuAdapter) {
        this.menuAdapter = contextMenuAdapter;
        this.tab = null;
        this.entry = null;
    }

    /**
     * For a tree's context menu: acts on the given comparison of the tab.
     */
    ConfigureSelectionListener(ComparisonTab tab, ComparisonEntry entry) {
        this.menuAdapter = null;
        this.tab = tab;
        this.entry = entry;
    }

    final ContextMenuAdapter menuAdapter;
    final ComparisonTab tab;
    final ComparisonEntry entry;

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null adapter marks the tab-and-entry mode; each constructor sets exactly one of the
        // two modes' fields.
        if (menuAdapter == null) {
            tab.openComparison(entry);
            return;
        }
        menuAdapter.owner.editSelectedComparison();
    }
}
