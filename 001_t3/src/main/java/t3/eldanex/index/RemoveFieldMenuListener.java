/*
 * Rebuilds the fields table's context menu each time it opens, offering a single Remove Field item
 * with the Delete accelerator that is enabled only while a row is selected.
 */
package t3.eldanex.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.AcceleratorMenuItem;

class RemoveFieldMenuListener extends MenuAdapter {

    final Menu menu;
    final IndexEditorTab panel;

    RemoveFieldMenuListener(IndexEditorTab panel,
            Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent evt) {
        // Existing items are disposed first; without this, every showing of the menu would add
        // another Remove Field entry.
        MenuItem[] items = menu.getItems();
        for (MenuItem item : items) {
            item.dispose();
        }
        AcceleratorMenuItem ammAdd = new AcceleratorMenuItem(menu,
                SWT.NONE);
        ammAdd.setText("Remove Field");
        ammAdd.setAccelerator(SWT.DEL);

        TableItem[] is = panel.fieldsTable
                .getSelection();
        ammAdd.setEnabled((is != null) && (is.length > 0));
        ammAdd.addSelectionListener(new RemoveFieldActionListener(this));
    }
}
