package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item opens the aggregation editor for the active tab or the tree selection.
 */
class AggregateToolbarListener extends SelectionAdapter {

   final AppWindow owner;

   AggregateToolbarListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The focused folder is read at each click, so the editor follows whichever folder has focus
      // then.
      owner.openAggregationForSelection(owner.tabFolder.getFocusedFolder());
      }
}
