package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory with custom themed header, grid lines and full selection.
 */
class FullTableFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		// Header, grid lines, multi-select and full-row selection, without checkboxes.
		return WidgetFactory.createTable(parent, true, true, true, true, false);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
