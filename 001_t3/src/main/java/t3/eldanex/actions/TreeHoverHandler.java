package t3.eldanex.actions;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * The stats popup closes once the pointer leaves the connections tree.
 */
class TreeHoverHandler extends MouseTrackAdapter {

   final OpenConnectionsTreeView owner;

   TreeHoverHandler(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   /**
    * Any exit from the tree closes the popup, including one opened by a click.
    */
   @Override
   public void mouseExit(MouseEvent e) {
      owner.closeStatsPopup();
      }
}
