/*
 * Asks the app window to run a RESCHEMA task each time the widget is selected; the event is not
 * used.
 */
package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

class ReschemaSelectionListener extends SelectionAdapter {

   final AppWindow owner;

   ReschemaSelectionListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.runTaskType(TaskType.RESCHEMA);
      }
}
