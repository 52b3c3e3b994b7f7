package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection migrates SQL tables into the selected database through the connections tree.
 */
class SqlToMongoListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   SqlToMongoListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Runs the same MIGRATION_FROM_SQL task as the toolbar drop-down's first item, through the
      // tree view's window.
      owner.get().appWindow.runTaskType(TaskType.MIGRATION_FROM_SQL);
      }
}
