/*
 * Supplies a Table from WidgetFactory.createTable with flags one and three of five true;
 * createWidget returns that table to generic callers.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TableFactoryWithScroll extends WidgetFactory {

    public Table createTable(
            final Composite composite) {

        return createTable(composite,true,
                false,true,false,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTable(composite);
    }
}
