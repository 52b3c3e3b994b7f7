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

/**
 * Rebuilds the comparison menu each time it opens, so enablement always follows the current
 * selection.
 */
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
            entry = (ComparisonEntry) selection.getFirstElement();
        }

        // Enabled only when the first selected entry is flagged; with an empty selection it is
        // disabled.
        MenuItem item2 = new AcceleratorMenuItem(owner.comparisonMenu, SWT.NONE);
        item2.setText("&Configure...");
        item2.setEnabled(entry != null && entry.isFlagged());
        item2.addSelectionListener(new ConfigureSelectionListener(this));

        ISelection selection1 = owner.comparisonViewer.getSelection();
        // Enabled for any non-empty selection, whether or not the entries are flagged.
        MenuItem item3 = new AcceleratorMenuItem(owner.comparisonMenu, SWT.NONE);
        item3.setText("&Remove from comparison list");
        item3.setEnabled(!selection1.isEmpty());
        item3.addSelectionListener(new RemoveSelectionListener(this));
    }
}
