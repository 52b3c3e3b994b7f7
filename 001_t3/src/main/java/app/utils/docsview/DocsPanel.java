package app.utils.docsview;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A cascading submenu: the item shown in the parent menu and the drop-down menu it opens.
 */
public class DocsPanel {

	/**
	 * The drop-down that holds the submenu's items; headerItem is the entry in the parent menu
	 * that opens it.
	 */
	public final Menu menu;
	public final MenuItem headerItem;

	public DocsPanel(Menu menu, MenuItem headerItem) {
		this.menu = menu;
		this.headerItem = headerItem;
	}
}
