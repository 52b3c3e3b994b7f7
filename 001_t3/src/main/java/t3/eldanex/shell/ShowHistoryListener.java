package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the script history when the Script History menu item is selected.
 */
class ShowHistoryListener extends SelectionAdapter {
  final IntelliShellComposite view;

  ShowHistoryListener(IntelliShellComposite view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // This only forwards the click; what happens when the history is already shown is up to the
    // view.
    view.showHistory();
  }
}
