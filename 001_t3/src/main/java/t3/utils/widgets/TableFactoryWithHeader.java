/*
 * Supplies a Table from WidgetFactory.createTable with the first two of five flags true;
 * TableFactoryWithHeaderLines also sets the third. createWidget returns it.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class TableFactoryWithHeader extends WidgetFactory {

    public Table createTable(
            final Composite composite) {

        return createTable(composite,true,true,false,false,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTable(composite);
    }
}
