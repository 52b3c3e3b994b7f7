/*
 * Each time the console's context menu opens, appends an "Execute Prompt" push item with an Enter
 * accelerator and a run icon. A separator is added first only when the menu already holds items.
 * The item is enabled only if the terminal's context is ready.
 */
package t3.eldanex.app.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconRegistry;

class ExecuteMenuListener extends MenuAdapter {

    final Menu menu;
    final ShellTerminal terminal;

    ExecuteMenuListener(ShellTerminal terminal, Menu menu) {
        this.terminal = terminal;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Add separator
        if (menu.getItems().length > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }

        // Add run item
        MenuItem runItem = new AcceleratorMenuItem(menu, SWT.PUSH);
        runItem.setText("E&xecute Prompt");
        runItem.setImage(IconRegistry.getIcon(IconKey.Run));
        runItem.setAccelerator(SWT.CR);
        runItem.addSelectionListener(new ExecuteMenuItemListener(this));
        // Readiness is read once, when the menu is shown; it is not updated while the menu stays
        // open.
        runItem.setEnabled(terminal.getContext().isReady());
    }

}
