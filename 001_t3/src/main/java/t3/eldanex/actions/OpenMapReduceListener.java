/*
 * Each selection calls openMapReduce on whatever tree view the owner supplier yields at that
 * moment.
 */
package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection opens map-reduce on the selected collection through the connections tree.
 */
class OpenMapReduceListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   OpenMapReduceListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   OpenMapReduceListener(MainMenuBuilder menu) {
      // The lambda runs menu.appWindow.getTreeView() on every click, so the tree view is looked up
      // at selection time rather than fixed here.
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().openMapReduce();
      }
}
