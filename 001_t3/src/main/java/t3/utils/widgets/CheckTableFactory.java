package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory with header and full row multi selection.
 */
class CheckTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		// Header, no grid lines, multi-select, full-row selection, no checkboxes.
		return WidgetFactory.createTable(parent, true, false, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
