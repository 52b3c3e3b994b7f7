/*
 * Menu action that passes the field captured when the menu was built to the results panel's
 * excludeField. The field is cast to AnalysisField only when the entry is chosen.
 */
package app.analysis.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.analysis.model.AnalysisField;

class ExcludeFieldListener extends SelectionAdapter {
	ExcludeFieldListener(ContextMenuListener outerMenu, Object userData) {
		this.outerMenu = outerMenu;
		this.userData = userData;
	}

	final ContextMenuListener outerMenu;

	final Object userData;

	@Override
	public void widgetSelected(SelectionEvent e) {
		outerMenu.outer.excludeField((AnalysisField) userData);
	}
}
