/*
 * Menu action that opens every document containing the selected field. It passes an $exists
 * condition on the field's path to the explore method of the menu's outer object.
 */
package app.analysis.ui;

import org.bson.Document;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.AnalysisField;

/**
 * Opens the documents that contain the selected field.
 */
class ExploreContainingFieldListener extends SelectionAdapter {

	final ContextMenuListener outerMenu;
	final Object userData;

	ExploreContainingFieldListener(ContextMenuListener outerMenu, Object userData) {
		this.outerMenu = outerMenu;
		this.userData = userData;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// userData must be an AnalysisField, or this cast throws ClassCastException.
		AnalysisField field = (AnalysisField) userData;
		outerMenu.outer.explore(new Document(field.getPath(), new Document("$exists", true)));
	}
}
