/*
 * Supplies a Tree from WidgetFactory.createTree with flags one, two, five and six true,
 * TreeFactory's set plus the sixth; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class TreeFactoryWithLines extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,
                true,true,false,false,true,true);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
