/*
 * Supplies a Tree from WidgetFactory.createTree with flags one, three and five true and the others
 * false; createWidget returns that tree unchanged.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryWithScroll extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,
                true,false,true,false,true,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
