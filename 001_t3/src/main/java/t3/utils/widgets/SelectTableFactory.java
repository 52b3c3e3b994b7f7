/*
 * Builds a checkbox Table through WidgetFactory.createTable with a header, no grid lines, and
 * multi-row, full-row selection.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory with custom themed header and checkboxes.
 */
class SelectTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		return WidgetFactory.createTable(parent, true, false, true, true, true);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
