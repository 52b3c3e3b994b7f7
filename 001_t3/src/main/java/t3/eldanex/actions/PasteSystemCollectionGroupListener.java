package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection pastes the copied items into the selected item through the connections tree.
 */
class PasteSystemCollectionGroupListener extends SelectionAdapter {

   /**
    * The supplier holds the tree view given at construction, so every selection pastes through
    * that same view.
    */
   final Supplier<OpenConnectionsTreeView> owner;

   PasteSystemCollectionGroupListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().pasteIntoSelected();
      }
}
