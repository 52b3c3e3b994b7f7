/*
 * Selection listener that passes its aggregation composite to removeBookmark on the current
 * application window.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class BookmarkRemoveListener extends SelectionAdapter {
   final AggregationComposite controller;

   BookmarkRemoveListener(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      AppWindow.current().removeBookmark(this.controller);
   }
}
