/*
 * Asks the controller to insert a stage after the selected stage. When no stage is selected, the
 * selection does nothing.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditStageAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   EditStageAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      Stage entry = this.controller.getSelectedStage();
      if (entry != null) {
         this.controller.insertStageAfter(entry);
      }

   }
}
