/*
 * Builds a Table through WidgetFactory.createTable with a visible header, no grid lines,
 * single-row full-row selection and no checkboxes.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory with custom themed header.
 */
class HeaderTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		return WidgetFactory.createTable(parent, true, false, false, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
