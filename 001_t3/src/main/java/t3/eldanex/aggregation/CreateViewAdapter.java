package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

/**
 * Selection handler that makes the given aggregation controller the current window's controller.
 */
class CreateViewAdapter extends SelectionAdapter {
   final AggregationComposite controller;

   CreateViewAdapter(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      AppWindow window = AppWindow.current();
      window.setController(this.controller);
   }
}
