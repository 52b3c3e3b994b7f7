package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection asks for the kind of import and starts it.
 */
class ImportListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   ImportListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      owner.appWindow.chooseAndRunTask();
      }
}
