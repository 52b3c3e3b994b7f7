/*
 * Overlays a faint white strip, alpha 30 of 255, across the indentation left of each tree item
 * that has children.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

class TreeIndentPainter implements Listener {

    final Tree tree;

    TreeIndentPainter(
            final Tree tree) {

        this.tree = tree;
    }

    @Override
    public void handleEvent(
            final Event event) {

        final TreeItem item = (TreeItem)event.item;
        if (item.getItemCount() > 0) {
            final Rectangle ownRect = tree.getClientArea();
            final Rectangle rect = item.getBounds();
            if (ownRect.x > rect.x) {
                return;
            }
            final TreeItem parent = item.getParentItem();
            int xx;
            int x2;
            // For a child item the strip starts 3 pixels left of the parent's image (xs is -3
            // without one) and spans the indent: parent x 40, image 16 and item x 60 give xx 21
            // and width 19.
            if (parent != null) {
                final Rectangle parentRect = parent.getBounds();
                int xs = parent.getImageBounds(0).width;
                if (xs == 0) {
                    xs = -3;
                }
                xx = parentRect.x - xs - 3;
                x2 = Math.abs(parentRect.x - rect.x) - 1;
            } else {
                // A root item is skipped when its image would start left of the client area;
                // client x 0, item x 40 and image 16 give xx 3 and width 17.
                int xs = item.getImageBounds(0).width;
                if (ownRect.x > rect.x - xs) {
                    return;
                }
                xx = ownRect.x + 3;
                if (xs == 0) {
                    xs = -3;
                }
                x2 = Math.abs(ownRect.x - rect.x) - xs - 7;
            }
            final GC gc = event.gc;
            gc.setAlpha(30);
            gc.setBackground(event.display.getSystemColor(SWT.COLOR_WHITE));
            gc.fillRectangle(xx, rect.y + 3, x2, rect.height - 4);
            // Restores full opacity because the GC is shared with the rest of the paint.
            gc.setAlpha(255);
        }
    }
}
