package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection migrates the selected collections to SQL through the connections tree.
 */
class MongoToSqlListener extends SelectionAdapter {

   /**
    * A supplier fixed to the given tree view, fetched again at each click.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   MongoToSqlListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Starts a MIGRATION_TO_SQL task; which collections it takes is left to runTaskType.
      owner.get().appWindow.runTaskType(TaskType.MIGRATION_TO_SQL);
      }
}
