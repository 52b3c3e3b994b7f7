/*
 * Runs the stage view's formatQuery on selection. The view is reached through the context-menu
 * listener that created this handler.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FormatCodeListener extends SelectionAdapter {
  final StageContextMenuListener parentListener;
  
  FormatCodeListener(StageContextMenuListener parentListener) {
    this.parentListener = parentListener;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    parentListener.view.formatQuery();
  }
}
