/*
 * Selection listener that passes its aggregation composite to executeBookmark on the current
 * application window. It holds no state besides that composite.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class BookmarkExecuteListener extends SelectionAdapter {
   final AggregationComposite controller;

   BookmarkExecuteListener(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      AppWindow.current().executeBookmark(this.controller);
   }
}
