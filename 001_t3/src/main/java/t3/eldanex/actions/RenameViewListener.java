package t3.eldanex.actions;

import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection renames the selected collection or view through the connections tree.
 */
class RenameViewListener extends SelectionAdapter {

   final Supplier<OpenConnectionsTreeView> owner;

   /**
    * Fixed to the given tree view; the rename applies to that view's selection at click time.
    */
   RenameViewListener(OpenConnectionsTreeView owner) {
      this.owner = () -> owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.get().renameSelection();
      }
}
