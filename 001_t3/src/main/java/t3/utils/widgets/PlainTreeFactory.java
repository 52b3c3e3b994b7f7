/*
 * Supplies a Tree from WidgetFactory.createTree with only the fifth flag true;
 * PlainTreeFactoryWithLines adds the sixth. createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class PlainTreeFactory extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,
                false,false,false,false,true,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
