package t3.eldanex.actions;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * When the connections tree gains focus the window's actions follow its selection again.
 */
class TreeFocusHandler extends FocusAdapter {

   final OpenConnectionsTreeView owner;

   TreeFocusHandler(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   /**
    * Only gaining focus is handled; losing it leaves the window's action state as it was.
    */
   @Override
   public void focusGained(FocusEvent e) {
      owner.updateSelectionState();
      }
}
