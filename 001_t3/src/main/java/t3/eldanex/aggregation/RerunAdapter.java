/*
 * Runs the owning panel's rerunAction when its collapse toolbar item is selected.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RerunAdapter extends SelectionAdapter {
   final OutputPanel panel;

   RerunAdapter(OutputPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      // The action is optional; when it is null, a selection does nothing.
      if (this.panel.rerunAction != null) {
         this.panel.rerunAction.run();
      }

   }
}
