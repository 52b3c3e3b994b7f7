/*
 * Supplies a Tree from WidgetFactory.createTree with every flag true except the fourth,
 * SortedTreeFactory's set plus the sixth; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class SortedTreeFactoryWithLines extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,true,
                true,true,false,true,true);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
