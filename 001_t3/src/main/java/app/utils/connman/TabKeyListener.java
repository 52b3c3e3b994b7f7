/*
 * Lets Ctrl+Tab shortcuts move between the pages of the dialog's tab folder.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TabKeyListener extends KeyAdapter {

  final ConnectionDialog view;

  TabKeyListener(ConnectionDialog view) {
    this.view = view;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Only MOD1 plus Tab without MOD3 counts. Ctrl+Tab goes to the next page, Ctrl+Shift+Tab to
    // the previous one, and Ctrl+Alt+Tab is ignored; MOD1 is Command on macOS.
    if (0 == (e.stateMask & SWT.MOD1)
        || e.keyCode != SWT.TAB
        || 0 != (e.stateMask & SWT.MOD3)) {
      return;
    }
    if (0 == (e.stateMask & SWT.MOD2))
      view.tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
    else view.tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
  }
}
