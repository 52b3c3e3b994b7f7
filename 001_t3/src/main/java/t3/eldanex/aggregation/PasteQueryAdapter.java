package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that replaces the pipeline with an aggregate query from the clipboard.
 */
class PasteQueryAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   PasteQueryAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The controller replaces the whole pipeline; this handler does not read the clipboard
      // itself.
      this.controller.pasteQuery();
   }
}
