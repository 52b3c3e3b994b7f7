/*
 * Rebuilds the comparison list's context menu every time it opens, so the item states follow the
 * current selection. Configure is enabled only when the first selected entry is flagged. Remove is
 * enabled whenever anything is selected.
 */
package t3.compare2;

import java.util.Arrays;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.compare.gui.model.ComparisonEntry;
import app.utils.gui.AcceleratorMenuItem;

class ContextMenuAdapter extends MenuAdapter {
    ContextMenuAdapter(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public void menuShown(MenuEvent e) {
        super.menuShown(e);

        // Dispose existing context menu items, so we can start adding new ones
        Arrays.stream(owner.comparisonMenu.getItems())
                .forEach(MenuItem::dispose);

        IStructuredSelection selection = owner.comparisonViewer.getStructuredSelection();

        ComparisonEntry entry = null;
        if (!selection.isEmpty()) {
            // Casts on the assumption that the viewer holds ComparisonEntry elements; in a
            // multi-selection only the first element decides whether Configure is enabled.
            entry = (ComparisonEntry) selection.getFirstElement();
        }

        MenuItem configureItem = new AcceleratorMenuItem(owner.comparisonMenu, SWT.NONE);
        configureItem.setText("&Configure...");
        configureItem.setEnabled(entry != null && entry.isFlagged());
        // Listeners built from the adapter read the owner's selection when clicked, not the entry
        // captured here, so this local only sets the enabled state.
        configureItem.addSelectionListener(new ConfigureSelectionListener(this));

        ISelection currentSelection = owner.comparisonViewer.getSelection();
        MenuItem removeItem = new AcceleratorMenuItem(owner.comparisonMenu, SWT.NONE);
        removeItem.setText("&Remove from comparison list");
        removeItem.setEnabled(!currentSelection.isEmpty());
        removeItem.addSelectionListener(new RemoveSelectionListener(this));
    }
}
