package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Creates the table of an editable grid: header, lines, multi-select, full-row selection.
 */
public class TableFactory {

    public static final TableFactory DEFAULT = new TableFactory();

    public Table create(Composite parent) {
        // The cast relies on fullTable creating a Table.
        return (Table) WidgetFactory.fullTable.createWidget(parent);
    }
}
