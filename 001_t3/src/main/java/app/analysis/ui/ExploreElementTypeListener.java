package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.FieldElement;

/**
 * Opens the documents whose array (the selected field) holds an element of the chosen type.
 */
class ExploreElementTypeListener extends SelectionAdapter {

	final ContextMenuListener outerMenu;
	final FieldElement element;

	ExploreElementTypeListener(ContextMenuListener outerMenu, FieldElement element) {
		this.outerMenu = outerMenu;
		this.element = element;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// For a field named "[]", conditionFor wraps the type in $elemMatch, so any array element
		// of that type matches.
		outerMenu.outer.explore(ResultsPanel.conditionFor(element));
	}
}
