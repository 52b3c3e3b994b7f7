package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item opens IntelliShell for the active tab or the tree selection.
 */
class IntelliShellToolbarListener extends SelectionAdapter {

   final AppWindow owner;

   IntelliShellToolbarListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The focused folder is read at each click, so the action follows whichever tab is active
      // then.
      owner.onSelectionOpened(owner.tabFolder.getFocusedFolder());
      }
}
