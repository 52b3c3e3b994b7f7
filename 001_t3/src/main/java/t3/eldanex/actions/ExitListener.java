package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection closes the main window, which asks about running operations before exiting.
 */
class ExitListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   ExitListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // close() rather than dispose() sends a Close event, so a close handler can still veto the
      // exit.
      owner.appWindow.getShell().close();
      }
}
