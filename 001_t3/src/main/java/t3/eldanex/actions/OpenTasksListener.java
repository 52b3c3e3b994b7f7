/*
 * Each selection reaches the owning menu builder's appWindow and calls its openTasksTab; the
 * listener holds no other state.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens the tasks tab.
 */
class OpenTasksListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   OpenTasksListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.appWindow.openTasksTab();
      }
}
