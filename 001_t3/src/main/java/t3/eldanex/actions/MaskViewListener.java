package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection masks the selected collection or view through the connections tree.
 */
class MaskViewListener extends SelectionAdapter {

   /**
    * A supplier fixed to the given tree view, fetched again at each click.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   MaskViewListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Views and collections start the same DATA_MASKING task type; this listener never reads the
      // selection itself.
      owner.get().appWindow.runTaskType(TaskType.DATA_MASKING);
      }
}
