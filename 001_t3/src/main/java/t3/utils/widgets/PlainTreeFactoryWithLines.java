/*
 * Supplies a Tree from WidgetFactory.createTree with the fifth and sixth flags true, one more than
 * PlainTreeFactory sets; createWidget returns that tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class PlainTreeFactoryWithLines extends WidgetFactory {

    public Tree createTree(
            final Composite composite) {

        return createTree(composite,
                false,false,false,false,true,true);
    }

    @Override
    public Widget createWidget(
            final Composite composite) {

        return createTree(composite);
    }
}
