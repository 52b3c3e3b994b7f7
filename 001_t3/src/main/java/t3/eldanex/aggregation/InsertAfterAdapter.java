/*
 * Adds a new stage right after the selected stage. When no stage is selected, the selection does
 * nothing.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertAfterAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   InsertAfterAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      Stage entry = this.controller.getSelectedStage();
      if (entry != null) {
         // Stage numbers are one-based, so with stage 3 selected the new stage is added at number
         // 4.
         this.controller.addStage(entry.getStageNum() + 1);
      }

   }
}
