package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item opens user management for the selected database.
 */
class UsersSelectionListener extends SelectionAdapter {

   final AppWindow owner;

   UsersSelectionListener(AppWindow owner) {
      this.owner = owner;
      }

   /**
    * The window reads the current selection each time; this listener keeps no state of its own.
    */
   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.openUsersTabForSelection();
      }
}
