package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item opens the collection of the active tab or of the tree selection.
 */
class WindowSelectionListener extends SelectionAdapter {

   final AppWindow owner;

   WindowSelectionListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.openCollectionView();
      }
}
