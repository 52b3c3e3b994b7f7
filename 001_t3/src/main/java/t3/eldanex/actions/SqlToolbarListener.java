package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item opens SQL for the active tab or the tree selection.
 */
class SqlToolbarListener extends SelectionAdapter {

   final AppWindow owner;

   SqlToolbarListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The focused folder is read at click time, so the SQL tab follows whichever folder has
      // focus.
      owner.onSqlTabRequested(owner.tabFolder.getFocusedFolder());
      }
}
