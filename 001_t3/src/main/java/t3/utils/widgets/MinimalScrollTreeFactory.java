/*
 * Supplies a Tree from WidgetFactory.createTree whose only true flag is the third, the one
 * MinimalTreeFactory leaves false; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class MinimalScrollTreeFactory extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,false,
                false,true,false,false,false);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
