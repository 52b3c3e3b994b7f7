/*
 * Stretches a cell of a tree without columns so it reaches the right edge of the client area: with
 * client width 300, x 40 and width 100, the width becomes 260.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

class TreeColumnWidthListener implements Listener {

    final Tree tree;

    TreeColumnWidthListener(
            final Tree tree) {

        this.tree = tree;
    }

    @Override
    public void handleEvent(
            final Event event) {

        if (tree.getClientArea().width > event.x + event.width && tree.getColumnCount() < 1) {
            event.width = tree.getClientArea().width - event.x;
        }
    }
}
