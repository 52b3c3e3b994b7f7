/*
 * Deletes the stage selected in the controller when the delete toolbar item is chosen.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that deletes the selected stage from the pipeline.
 */
class DeleteStageAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   DeleteStageAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      Stage entry = this.controller.getSelectedStage();
      // getSelectedStage can answer null when nothing is selected, and then nothing happens.
      if (entry != null) {
         this.controller.removeStage(entry, true);
      }
   }
}
