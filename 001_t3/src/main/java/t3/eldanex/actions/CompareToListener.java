/*
 * Runs the comparison task from the connections tree or the main menu; both constructors end in a
 * supplier of the tree, whose window starts the task.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.f.scheduling.TaskType;

/**
 * A selection compares the selected collection with another through the connections tree.
 */
class CompareToListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   CompareToListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   CompareToListener(MainMenuBuilder menu) {
      // The tree is looked up through the menu's window on every selection, not once at
      // construction.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.runTaskType(TaskType.DCS);
      }
}
