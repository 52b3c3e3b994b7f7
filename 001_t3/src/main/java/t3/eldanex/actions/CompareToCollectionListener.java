package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection compares the selected collection with another through the connections tree.
 */
class CompareToCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CompareToCollectionListener(OpenConnectionsTreeView owner) {
      // Always the tree view given here; only its appWindow is read when the selection arrives.
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.runTaskType(TaskType.DCS);
      }
}
