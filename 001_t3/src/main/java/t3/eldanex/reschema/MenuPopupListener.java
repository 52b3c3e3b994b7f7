/*
 * Opens the given context menu on any mouse press, placed just below the owner's expandLabel
 * rather than at the pointer.
 */
package t3.eldanex.reschema;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class MenuPopupListener extends MouseAdapter {
	final Menu contextMenu;
	final SourcePanel owner;
	
	MenuPopupListener(SourcePanel owner, Menu contextMenu) {
		this.owner = owner;
		this.contextMenu = contextMenu;
	}
	
	public void mouseDown(MouseEvent e)
	{
		Rectangle bounds = this.owner.expandLabel.getBounds();
		// Label bounds are relative to its parent, so they are converted to display coordinates
		// before the menu is placed.
		Point location = this.owner.expandLabel.getParent().toDisplay(new Point(bounds.x, bounds.y));
		
		contextMenu.setLocation(location.x, location.y + bounds.height);
		contextMenu.setVisible(true);
	}
}
