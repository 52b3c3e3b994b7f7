package t3.eldanex.reschema;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * Opens the source panel's popup menu right below the arrow label on any mouse button press.
 */
class ExpandMenuListener extends MouseAdapter {

	final SourcePanel panel;
	final Menu menu;


	ExpandMenuListener( SourcePanel panel, Menu menu ) {
		this.panel = panel;
		this.menu = menu;
	}


	@Override
	public void mouseDown( MouseEvent e ) {
		Rectangle bounds = panel.expandLabel.getBounds();
		// Label bounds are in its parent's coordinates, so this holds while expandLabel is a
		// direct child of the panel. With y 10 and height 20, the menu opens at panel y 30.
		Point location = panel.toDisplay( bounds.x, bounds.y + bounds.height );
		menu.setLocation( location );
		menu.setVisible( true );
	}
}
