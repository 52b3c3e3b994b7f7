/*
 * Forwards a widget selection to the controller so that it runs the aggregation pipeline, ignoring
 * all event details.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   ActionAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.controller.runPipeline();
   }
}
