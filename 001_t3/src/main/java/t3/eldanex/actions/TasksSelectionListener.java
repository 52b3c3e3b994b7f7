package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item opens the tasks tab.
 */
class TasksSelectionListener extends SelectionAdapter {

   final AppWindow owner;

   TasksSelectionListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Opens through the window itself; no tree selection is consulted.
      owner.openTasksTab();
      }
}
