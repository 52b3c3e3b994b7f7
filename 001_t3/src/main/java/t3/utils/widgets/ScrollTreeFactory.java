/*
 * Supplies a Tree from WidgetFactory.createTree with the third and fifth flags true,
 * MinimalScrollTreeFactory's set plus the fifth; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class ScrollTreeFactory extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,false,
                false,true,false,true,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
