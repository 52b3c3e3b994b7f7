/*
 * Menu action that opens the documents where the selected field holds an array. It passes a
 * one-field $type condition on the field's path to the explore method of the menu's outer object.
 */
package app.analysis.ui;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.ArrayField;

/**
 * Opens the documents in which the selected field is an array.
 */
class ExploreArrayFieldListener extends SelectionAdapter {

	final ContextMenuListener outerMenu;
	final Object userData;

	ExploreArrayFieldListener(ContextMenuListener outerMenu, Object userData) {
		this.outerMenu = outerMenu;
		this.userData = userData;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// userData must be an ArrayField, or this cast throws ClassCastException.
		ArrayField array = (ArrayField) userData;
		outerMenu.outer.explore(new Document(array.getField().getPath(), new Document("$type", "array")));
	}
}
