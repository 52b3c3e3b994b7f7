package t3.eldanex.function;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar button that opens a new, unnamed function in a tab of its own.
 */
class AddFunctionListener extends SelectionAdapter {
  final StoredFunctionManager owner;

  AddFunctionListener(StoredFunctionManager owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // A tab without a name starts from the empty function template and is saved under a new name.
    FunctionTab tab = FunctionTab.create(owner, owner.tabFolder, null, null);
    tab.tabItem.addDisposeListener(owner.disposeListener);
    owner.tabFolder.setSelection(tab.tabItem);
  }
}
