package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that opens an aggregate query file into this editor.
 */
class OpenQueryAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   OpenQueryAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // Uses the controller's own appWindow field, not AppWindow.current() as the SQL tab
      // listeners do.
      this.controller.appWindow.openScript(this.controller);
   }
}
