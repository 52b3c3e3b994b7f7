package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that saves the aggregate query to a file the user chooses.
 */
class SaveQueryAsAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   SaveQueryAsAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // This always takes the choose-a-file path, even when the query already has a file of its
      // own.
      this.controller.appWindow.saveScriptAs(this.controller);
   }
}
