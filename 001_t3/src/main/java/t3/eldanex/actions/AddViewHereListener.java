package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection adds a view on the collection selected in the connections tree.
 */
class AddViewHereListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   AddViewHereListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   /**
    * The menu's variant asks the window for its tree view on every click, so it never holds an
    * outdated one.
    */
   AddViewHereListener(MainMenuBuilder menu) {
      this.owner = () -> menu.appWindow.getTreeView();
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.addViewFromCollection();
      }
}
