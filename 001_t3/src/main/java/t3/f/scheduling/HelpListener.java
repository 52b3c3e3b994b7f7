/*
 * Opens a help page for the tasks view over the tab's shell when clicked.
 */
package t3.f.scheduling;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AppLicense;
import t3.utils.gui.dialogs.MessageDialogs;

class HelpListener extends SelectionAdapter {

  final CustomControl tab;

  HelpListener(CustomControl tab) {
    this.tab = tab;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // With the add-on license the regular help is shown, otherwise the upgrade help, both under
    // the "tasks" key.
    if (AppLicense.hasAddOnLicense()) {
      MessageDialogs.showHelp(this.tab.getShell(), "tasks");
    } else {
      MessageDialogs.showUpgradeHelp(this.tab.getShell(), "tasks");
    }
  }

}
