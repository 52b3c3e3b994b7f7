package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that moves the selected stage one place earlier in the pipeline.
 */
class MoveUpAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   MoveUpAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      Stage entry = this.controller.getSelectedStage();
      // getSelectedStage can be null when nothing is selected, and the click then changes nothing.
      if (entry != null) {
         this.controller.moveStageUp(entry, false);
      }
   }
}
