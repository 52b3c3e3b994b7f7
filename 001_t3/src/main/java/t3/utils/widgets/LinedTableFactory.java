package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory with custom themed header and grid lines.
 */
class LinedTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		// Header, grid lines, single selection, checkboxes; full-row selection only on Windows.
		return WidgetFactory.createTable(parent, true, true, false, false, true);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
