package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory with custom themed header and grid lines. Grid selectable checkbox list.
 */
class FullSelectTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		// Every option on: header, grid lines, multi-select, full-row selection and checkboxes.
		return WidgetFactory.createTable(parent, true, true, true, true, true);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
