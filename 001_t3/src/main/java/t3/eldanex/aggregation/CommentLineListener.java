/*
 * Runs the stage view's commentSelection on selection. The view is reached through the
 * context-menu listener that created this handler.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommentLineListener extends SelectionAdapter {
  final StageContextMenuListener parentListener;
  
  CommentLineListener(StageContextMenuListener parentListener) {
    this.parentListener = parentListener;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    parentListener.view.commentSelection();
  }
}
