package t3.eldanex.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Re-shows the script history when the refresh control is selected.
 */
class RefreshListener extends SelectionAdapter {
  final IntelliShellComposite view;

  RefreshListener(IntelliShellComposite view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    view.showHistory();
  }
}
