/*
 * Starts the DATA_MASKING task through the window reached from the connections tree on selection;
 * both constructors produce a supplier, so the handler reads the tree view the same way either
 * way.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection masks the selected collection or view through the connections tree.
 */
class MaskCollectionListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   MaskCollectionListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   MaskCollectionListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.runTaskType(TaskType.DATA_MASKING);
      }
}
