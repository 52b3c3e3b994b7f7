/*
 * Builds a checkbox Table through WidgetFactory.createTable with a header, no grid lines and
 * multi-row selection; only the Windows rule there adds full-row selection.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory for checkbox based list.
 */
class ListTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		return WidgetFactory.createTable(parent, true, false, true, false, true);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
