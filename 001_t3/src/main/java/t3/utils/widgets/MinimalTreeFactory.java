/*
 * Supplies a Tree from WidgetFactory.createTree with all six flags false, the barest set among
 * these tree factories; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class MinimalTreeFactory extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,
                false,false,false,false,false,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
