/*
 * Builds a Table through WidgetFactory.createTable with no header, grid lines requested, multi-row
 * and full-row selection, and no checkboxes.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Headerless table factory with grid lines.
 */
class BorderlessTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		return WidgetFactory.createTable(parent, false, true, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
