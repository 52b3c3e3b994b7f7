package t3.eldanex.mongodb.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Before the type menu of a value editor opens, the current type is checked and the clear entry
 * gets its text.
 */
class TypeMenuShowListener extends MenuAdapter {
	final ValueEditor editor;
	final Menu menu;
	final MenuItem clearItem;

	TypeMenuShowListener(ValueEditor editor, Menu menu, MenuItem clearItem) {
		this.editor = editor;
		this.menu = menu;
		this.clearItem = clearItem;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Check items are matched by their text against the toString of the current type, so item
		// texts must equal those strings.
		String current = editor.getDocument().getFieldType().toString();
		for (MenuItem item : menu.getItems()) {
			if ((item.getStyle() & SWT.CHECK) != 0) {
				item.setSelection(item.getText().equals(current));
			}
		}
		clearItem.setText("Clear value");
	}
}
