/*
 * Switches the owning PathSelector to its default target when this radio button is selected, by
 * calling selectDefault.
 */
package t3.utils.export.sqlopts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DefaultSelectionListener extends SelectionAdapter {
   
   final PathSelector owner;
   
   DefaultSelectionListener(PathSelector owner) {
      this.owner = owner;
   }
   
   @Override
   public void widgetSelected(SelectionEvent e) {
      owner.selectDefault();
   }

}
