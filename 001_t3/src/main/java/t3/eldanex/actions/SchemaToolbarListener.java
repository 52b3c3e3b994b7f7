package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * A selection of the toolbar item analyzes the schema of the selected collection.
 */
class SchemaToolbarListener extends SelectionAdapter {

   final AppWindow owner;

   SchemaToolbarListener(AppWindow owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // Calls the window directly, so it works without a tree view or a menu builder.
      owner.openSchemaExplorer(false);
      }
}
