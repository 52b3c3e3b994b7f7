/*
 * Supplies a Tree from WidgetFactory.createTree with six fixed flags, differing from
 * ListTreeFactoryWithScroll only in the third; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class ListTreeFactory extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,false,
                true,false,false,true,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
