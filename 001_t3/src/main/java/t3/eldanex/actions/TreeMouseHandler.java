package t3.eldanex.actions;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the connections tree opens or closes the stats popup of the clicked node.
 */
class TreeMouseHandler extends MouseAdapter {

   final OpenConnectionsTreeView owner;

   TreeMouseHandler(OpenConnectionsTreeView owner) {
      this.owner = owner;
      }

   /**
    * The tree view decides whether the click opens or closes the popup.
    */
   @Override
   public void mouseDown(MouseEvent e) {
      owner.handleMouseDown(e);
      }
}
