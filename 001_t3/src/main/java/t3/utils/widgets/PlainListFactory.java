/*
 * Builds a Table through WidgetFactory.createTable with no header, no grid lines, no checkboxes,
 * and multi-row, full-row selection.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory for a plain list without header.
 */
class PlainListFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		return WidgetFactory.createTable(parent, false, false, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
