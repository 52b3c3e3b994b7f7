/*
 * Opens a pop-up menu when a tool bar item is selected. The owning tab is shown first, then the
 * menu is placed at the item's lower-left corner in screen coordinates and made visible.
 */
package t3.eldanex.gridfs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

class DropdownSelectionListener extends SelectionAdapter
{
	final ToolItem toolItem;
	final ToolBar toolBar;
	final Menu menu;
	final GridFsViewTab owner;

	DropdownSelectionListener(GridFsViewTab owner, ToolItem toolItem, ToolBar toolBar, Menu menu)
	{
		this.owner = owner;
		this.toolItem = toolItem;
		this.toolBar = toolBar;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.showInAppWindow();
		Rectangle rect;
		Point pt, displayPt;

		// Show the menu just below the tool item
		rect = toolItem.getBounds();
		// Item bounds are relative to the tool bar, so the point must be converted before
		// positioning; for example, bounds (40, 0, 24, 22) give (40, 22) in tool-bar space.
		pt = new Point(rect.x, rect.y + rect.height);
		displayPt = toolBar.toDisplay(pt);
		menu.setLocation(displayPt.x, displayPt.y);
		menu.setVisible(true);
	}
}
