/*
 * Opens the given menu just below the settings toolbar when the widget is selected, after
 * activating the panel.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

class PopupMenuOpenListener extends SelectionAdapter {

	final DocsViewPanel owner;
	
	final Menu menu;
	
	PopupMenuOpenListener(DocsViewPanel owner, Menu menu) {
		this.owner = owner;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.activatePanel();
		Rectangle button = owner.settingsToolBar.getBounds();
		// The bottom-left corner of the toolbar bounds, e.g. x=10, y=2, height=24 giving (10, 26),
		// is converted through topBar to display coordinates for setLocation.
		Point pt = new Point(button.x, button.y + button.height);
		pt = owner.topBar.toDisplay(pt);
		menu.setLocation(pt.x, pt.y);
		menu.setVisible(true);
	}

}
