/*
 * Supplies a Tree from WidgetFactory.createTree with six fixed flags, the same as ListTreeFactory
 * except the third, which is true here; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class ListTreeFactoryWithScroll extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,
                false,true,true,false,true,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
