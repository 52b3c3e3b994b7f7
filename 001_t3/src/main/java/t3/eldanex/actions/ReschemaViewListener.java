package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection reschemas the selected collection or view through the connections tree.
 */
class ReschemaViewListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   ReschemaViewListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The task runs through the tree view's window, not the view itself; RESCHEMA is the only
      // task type here.
      owner.get().appWindow.runTaskType(TaskType.RESCHEMA);
      }
}
