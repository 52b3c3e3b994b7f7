/*
 * Supplies a Tree from WidgetFactory.createTree with flags one, four and five true;
 * TreeFactoryWithHeaderLines adds the sixth. createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryWithHeader extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,true,
                false,false,true,true,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
