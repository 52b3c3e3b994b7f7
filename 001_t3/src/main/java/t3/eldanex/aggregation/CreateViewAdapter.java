package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


/**
 * Selection handler that creates a view from the given aggregation controller's query.
 */
class CreateViewAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   CreateViewAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.controller.promptSaveView();
   }
}
