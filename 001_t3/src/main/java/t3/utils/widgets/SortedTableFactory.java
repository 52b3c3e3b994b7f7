/*
 * Supplies a Table from WidgetFactory.createTable with the second and fourth of its five flags
 * true; createWidget returns that table unchanged.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class SortedTableFactory extends WidgetFactory {

    public Table createTable(
            final Composite composite) {

        return createTable(composite,false,true,false,true,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTable(composite);
    }
}
