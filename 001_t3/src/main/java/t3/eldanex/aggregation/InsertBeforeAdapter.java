/*
 * Adds a new stage just before the selected stage. When no stage is selected, the selection does
 * nothing.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertBeforeAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   InsertBeforeAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      Stage entry = this.controller.getSelectedStage();
      if (entry != null) {
         // Adding at the selected stage's own number puts the new stage in its place. With stage 3
         // selected, the new stage becomes 3 and the old one moves after it.
         this.controller.addStage(entry.getStageNum());
      }

   }
}
