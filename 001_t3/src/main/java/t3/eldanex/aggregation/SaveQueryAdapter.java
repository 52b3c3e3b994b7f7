package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu handler that saves the aggregate query to its file, asking for one when it has none.
 */
class SaveQueryAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   SaveQueryAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The window's asynchronous save is used here, while Save As goes to the window's
      // saveScriptAs instead.
      this.controller.appWindow.saveScriptAsync(this.controller);
   }
}
