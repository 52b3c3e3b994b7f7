package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

/**
 * The type button of a value editor opens the type menu just below the button.
 */
class TypeButtonSelectionListener extends SelectionAdapter {
	final ValueEditor editor;
	final Menu menu;

	TypeButtonSelectionListener(ValueEditor editor, Menu menu) {
		this.editor = editor;
		this.menu = menu;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		Rectangle bounds = editor.typeButton.getBounds();
		// Bounds are relative to the button's parent. The parent therefore converts the button's
		// bottom-left corner to screen coordinates, so the menu opens right below it.
		Point location = editor.typeButton.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}
}
