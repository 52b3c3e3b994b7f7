/*
 * Paints Windows-only dividers and selection fills for tree rows. A 1-pixel line in the tree's
 * foreground colour goes along each cell's right edge, plus a bottom line under a collapsed item
 * that WidgetFactory.isLastChild reports as last.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.Platform;

class TreeRowPainter implements Listener {

    final Tree             tree;
    final boolean          drawDivider;

    TreeRowPainter(
            final boolean drawDivider,
            final Tree tree) {

        this.drawDivider  = drawDivider;
        this.tree         = tree;
    }

    @Override
    public void handleEvent(
            final Event event) {

        final TreeItem item = (TreeItem)event.item;
        final boolean isLast = WidgetFactory.isLastChild(item);

        if (drawDivider && Platform.isWindows()) {
            event.gc.setBackground(tree.getForeground());
            event.gc.fillRectangle(event.x + event.width - 1, event.y, 1, event.height);
            if (!item.getExpanded() && isLast) {
                event.gc.fillRectangle(event.x, event.y + event.height - 1, event.width, 1);
            }
        }

        // On Windows a selected cell is first shrunk off the divider pixels (height only for a
        // last child, even when expanded), then filled with the list-selection colour and given
        // the selection text colour; clearing SELECTED keeps later handling of this event from
        // treating the cell as selected.
        if ((event.detail & SWT.SELECTED) != 0 && Platform.isWindows()) {
            if (drawDivider) {
                event.width--;
                if (isLast) {
                    event.height--;
                }
            }
            final GC gc = event.gc;
            gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
            gc.fillRectangle(event.getBounds());
            event.detail &= ~SWT.SELECTED;
        } else if (((event.detail & SWT.HOT) != 0) && Platform.isWindows()) {
            item.setForeground(item.getForeground());
        } else {
            item.setForeground(item.getForeground());
        }
    }
}
