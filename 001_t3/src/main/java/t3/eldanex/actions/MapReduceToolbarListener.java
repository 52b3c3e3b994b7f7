package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item opens map-reduce for the active tab or the tree selection.
 */
class MapReduceToolbarListener extends SelectionAdapter {

   final AppWindow owner;

   MapReduceToolbarListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The focused folder is read at click time, so map-reduce follows the tab active then.
      owner.onMapReduceRequested(owner.tabFolder.getFocusedFolder());
      }
}
