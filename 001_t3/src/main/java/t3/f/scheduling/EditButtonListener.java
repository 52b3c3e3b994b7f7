/*
 * Forwards a button selection to the tab's edit, the same call that the MOD1+E shortcut and the
 * context menu make.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditButtonListener extends SelectionAdapter {

  final CustomControl tab;

  EditButtonListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    tab.edit();
  }

}
