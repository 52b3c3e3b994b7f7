/*
 * Clears the output panel, reached through the owning menu listener, when the Clear menu item is
 * selected.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearMenuItemListener extends SelectionAdapter {
   final RawShellMenuListener menuListener;

   ClearMenuItemListener(RawShellMenuListener menuListener) {
      this.menuListener = menuListener;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.menuListener.panel.clearOutput();
   }
}
