/*
 * Handles a drop-down tool item: pressing the item itself calls the shell panel's save, while
 * pressing its arrow part opens the given menu.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.SwtHelper;

class DropdownSelectionListener extends SelectionAdapter {
    final ToolItem button;
    final Menu menu;
    final ShellEditorPanel owner;

    /**
     * The button is held only so the menu can be placed below it.
     */
    DropdownSelectionListener(ShellEditorPanel owner, ToolItem button, Menu menu) {
        this.owner = owner;
        this.button = button;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The arrow shows the menu below the button; any other detail runs the main action.
        if (event.detail != SWT.ARROW) {
            this.owner.save();
        } else {
            SwtHelper.showMenuBelowItem(this.button, this.menu);
        }

    }
}
