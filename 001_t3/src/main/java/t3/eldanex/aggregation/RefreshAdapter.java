package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection handler that appends a new stage at the end.
 */
class RefreshAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   RefreshAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.controller.addStageAtEnd();
   }
}
