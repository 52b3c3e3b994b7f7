package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection adds a view on the collection selected in the connections tree.
 */
class AddViewHereViewListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   /**
    * Fixed to the given tree view; the action is the same as the other view listeners'.
    */
   AddViewHereViewListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().appWindow.addViewFromCollection();
      }
}
