package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection of the toolbar item compares the selected collection with another.
 */
class CompareToolbarListener extends SelectionAdapter {

   final AppWindow owner;

   CompareToolbarListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Holds the window directly, with no tree view in between; same task type as the tree's
      // compare items.
      owner.runTaskType(TaskType.DCS);
      }
}
