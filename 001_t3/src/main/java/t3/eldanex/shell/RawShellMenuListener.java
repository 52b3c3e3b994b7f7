/*
 * Adds a Clear entry to the output's context menu each time the menu is shown, with a separator
 * first when the menu already has items. Selecting the entry runs ClearMenuItemListener, which
 * clears the panel held here.
 */
package t3.eldanex.shell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.AcceleratorMenuItem;

class RawShellMenuListener extends MenuAdapter {
   final Menu menu;
   final RawShellOutputPanel panel;

   RawShellMenuListener(RawShellOutputPanel panel, Menu menu) {
      this.panel = panel;
      this.menu = menu;
   }

   @Override
   public void menuShown(MenuEvent e) {
      if(this.menu.getItems().length > 0) {
         new MenuItem(this.menu, SWT.SEPARATOR);
      }

      MenuItem clearMenuItem = new AcceleratorMenuItem(this.menu, SWT.PUSH);
      clearMenuItem.setText("C&lear");
      clearMenuItem.addSelectionListener(new ClearMenuItemListener(this));
   }
}
