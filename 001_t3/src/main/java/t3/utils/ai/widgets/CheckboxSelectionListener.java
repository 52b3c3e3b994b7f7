/*
 * Forwards each checkbox selection event to the owning binding's onModified; nothing in the event
 * itself is read.
 */
package t3.utils.ai.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {
   final CheckboxBinding binding;

   CheckboxSelectionListener(CheckboxBinding binding) {
      this.binding = binding;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.binding.onModified();
   }
}
