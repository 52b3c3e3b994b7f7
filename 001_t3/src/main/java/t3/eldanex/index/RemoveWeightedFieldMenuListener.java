/*
 * Rebuilds the weights menu each time it is shown: every existing item is disposed, then one
 * Remove Field item bound to the Delete key is added, and choosing it runs RemoveFieldListener.
 */
package t3.eldanex.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.AcceleratorMenuItem;

class RemoveWeightedFieldMenuListener extends MenuAdapter {
    final Menu menu;
    final IndexEditorTab owner;

    RemoveWeightedFieldMenuListener(IndexEditorTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        MenuItem[] items = this.menu.getItems();

        // Disposing first keeps repeated showings from stacking duplicate items.
        for(MenuItem item : items) {
            item.dispose();
        }

        AcceleratorMenuItem removeItem = new AcceleratorMenuItem(this.menu, SWT.NONE);
        removeItem.setText("Remove Field");
        removeItem.setAccelerator(SWT.DEL);
        TableItem[] selection = this.owner.weightsTable.getSelection();
        // The item is enabled only while the weights table has at least one selected row.
        removeItem.setEnabled(selection != null && selection.length > 0);
        removeItem.addSelectionListener(new RemoveFieldListener(this));
    }
}
