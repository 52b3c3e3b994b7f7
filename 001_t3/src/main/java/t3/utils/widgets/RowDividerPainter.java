/*
 * Adjusts the painting of a table row on Windows and sets the item's foreground by selection state
 * on every platform. The Windows handling clears default drawing bits, draws 1-pixel grid dividers
 * in the table's foreground colour and may fill selected cells itself.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.eldanex.editors.TableColumnsPanel;
import t3.utils.Platform;

class RowDividerPainter implements Listener {

    final Composite        parentComposite;
    final Table            table;
    final boolean          drawDivider;
    final boolean          selectionHighlight;

    RowDividerPainter(
            final Composite parentComposite,
            final boolean drawDivider,
            final Table table,
            final boolean selectionHighlight) {

        this.parentComposite = parentComposite;
        this.drawDivider  = drawDivider;
        this.table        = table;
        this.selectionHighlight = selectionHighlight;
    }

    @Override
    public void handleEvent(
            final Event event) {

        final TableItem item = (TableItem)event.item;
        final GC gc = event.gc;

        if (Platform.isWindows()) {
            event.detail &= ~SWT.FOREGROUND;
            if (parentComposite instanceof TableColumnsPanel) {
                event.detail &= ~SWT.BACKGROUND;
            }
            if (drawDivider) {
                final boolean isLast = item.equals(table.getItem(table.getItemCount() - 1));
                gc.setBackground(table.getForeground());
                event.gc.fillRectangle(event.x + event.width - 1, event.y, 1, event.height);
                if (isLast) {
                    event.gc.fillRectangle(event.x, event.y + event.height - 1, event.width, 1);
                }
                // The cell is shrunk off the divider so bounds used afterwards, including the
                // selection fill below, leave it visible: x 10 and width 80 put the line at x 89
                // and leave width 79.
                event.width--;
                if (isLast) {
                    event.height--;
                }
            }
        }

        // Foreground is stored on the item itself, so each paint resets it: black for a selected
        // row without highlight, the table's foreground for an unselected one.
        if ((event.detail & SWT.SELECTED) != 0) {
            if (!selectionHighlight) {
                item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            } else if (Platform.isWindows()) {
                gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
                gc.fillRectangle(event.getBounds());
            }
        } else {
            item.setForeground(table.getForeground());
        }
    }
}
