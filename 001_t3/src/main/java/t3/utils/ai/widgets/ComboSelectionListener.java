/*
 * Forwards each combo selection event to the owning binding's onModified; the event's details are
 * not read.
 */
package t3.utils.ai.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
   final ComboBinding binding;

   ComboSelectionListener(ComboBinding binding) {
      this.binding = binding;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
      this.binding.onModified();
   }
}
