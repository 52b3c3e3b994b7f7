package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.FieldElement;

/**
 * Opens the documents in which the field of the selected type node has that type.
 */
class ExploreFieldElementListener extends SelectionAdapter {

	final ContextMenuListener outerMenu;
	final FieldElement element;

	ExploreFieldElementListener(ContextMenuListener outerMenu, FieldElement element) {
		this.outerMenu = outerMenu;
		this.element = element;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The condition for a "[]" field becomes an $elemMatch on the array's path; otherwise it
		// is a plain $type match.
		outerMenu.outer.explore(ResultsPanel.conditionFor(element));
	}
}
