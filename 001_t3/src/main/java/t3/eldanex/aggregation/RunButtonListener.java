/*
 * Run button listener that invokes the panel's onRun callback when clicked and does nothing when
 * the panel has no callback.
 */
package t3.eldanex.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunButtonListener extends SelectionAdapter {
   final ResultStatusPanel panel;

   RunButtonListener(ResultStatusPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      if(panel.onRun != null)
         panel.onRun.run();
   }
}
