package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that copies the whole aggregate query to the clipboard.
 */
class CopyQueryAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   CopyQueryAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // No stage needs to be selected; the controller copies the query as it is.
      this.controller.copyQuery();
   }
}
