package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item asks for the kind of import and starts it.
 */
class ImportSelectionListener extends SelectionAdapter {

   final AppWindow owner;

   ImportSelectionListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Toolbar form: calls the window directly, with no tree view in between.
      owner.chooseAndRunTask();
      }
}
