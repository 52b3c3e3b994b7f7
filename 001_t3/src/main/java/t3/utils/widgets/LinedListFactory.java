package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * Table factory for a plain list with grid lines.
 */
class LinedListFactory extends WidgetFactory {

	public Table createTable(Composite parent) {
		// No header, grid lines, multi-select, no checkboxes; full-row selection only on Windows.
		return WidgetFactory.createTable(parent, false, true, true, false, false);
	}

	@Override
	public Widget createWidget(Composite parent) { return createTable(parent); }
}
