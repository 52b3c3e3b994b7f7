/*
 * Supplies a Table from WidgetFactory.createTable with the first three of five flags true, one
 * more than TableFactoryWithHeader; createWidget returns that table.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TableFactoryWithHeaderLines extends WidgetFactory {

    public Table createTable(
            final Composite composite) {

        return createTable(composite,true,true,true,false,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTable(composite);
    }
}
