/*
 * Flips the view's split orientation each time the toolbar item this listener is attached to is
 * selected.
 */
package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarListener extends SelectionAdapter {
  final IntelliShellComposite view;

  ToolbarListener(IntelliShellComposite view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.toggleSplitOrientation();
  }
}
