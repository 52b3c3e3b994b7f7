/*
 * Selection listener that passes its aggregation composite to addBookmark on the current
 * application window.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.actions.AppWindow;

class BookmarkAddListener extends SelectionAdapter {
   final AggregationComposite controller;

   BookmarkAddListener(AggregationComposite controller) {
      this.controller = controller;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      AppWindow.current().addBookmark(this.controller);
   }
}
