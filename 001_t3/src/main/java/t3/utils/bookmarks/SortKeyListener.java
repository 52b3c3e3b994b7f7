package t3.utils.bookmarks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SortKeyListener extends KeyAdapter {
  final QueryEditor owner;

  SortKeyListener(QueryEditor owner) {
    this.owner = owner;
  }

  /**
   * Enter runs the query from the first page.
   */
  @Override
  public void keyPressed(KeyEvent e) {
    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
      owner.loadPage(owner.pageSize, 0);
    }
  }
}
