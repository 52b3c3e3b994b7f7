package t3.eldanex.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A selection shows what is new in this version.
 */
class WhatsNewListener extends SelectionAdapter {

   final MainMenuBuilder owner;

   WhatsNewListener(MainMenuBuilder owner) {
      this.owner = owner;
      }

   @Override
   public void widgetSelected(SelectionEvent ev) {
      // The window is read from the menu builder at each selection.
      owner.appWindow.showWhatsNew();
      }
}
