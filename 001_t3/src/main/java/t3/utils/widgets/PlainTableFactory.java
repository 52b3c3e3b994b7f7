/*
 * Supplies a Table from WidgetFactory.createTable with only the third of its five flags true;
 * createWidget returns that table unchanged.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

class PlainTableFactory extends WidgetFactory {

    public Table createTable(
            final Composite composite) {

        return createTable(composite,false,false,true,false,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTable(composite);
    }
}
