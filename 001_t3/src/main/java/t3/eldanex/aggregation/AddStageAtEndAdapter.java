/*
 * Forwards every widget selection to the controller, which appends a new stage after the last one;
 * the event itself is not read.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAtEndAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   AddStageAtEndAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.controller.addStageAtEnd();
   }
}
