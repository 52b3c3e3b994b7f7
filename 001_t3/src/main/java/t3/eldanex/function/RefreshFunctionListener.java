package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that reloads the list of functions from the database.
 */
class RefreshFunctionListener extends SelectionAdapter {
  final StoredFunctionManager owner;

  RefreshFunctionListener(StoredFunctionManager owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.refreshFunctionList();
  }
}
