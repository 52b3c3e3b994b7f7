package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.compare.gui.model.ComparisonEntry;

/**
 * A helper class used to paint the table rows of the comparison tab.
 *
 */
class RowBackgroundPainter implements Listener {

    final ComparisonTab tab;

    RowBackgroundPainter(ComparisonTab tab) {
        this.tab = tab;
    }

    @Override
    public void handleEvent(Event event) {

        TableItem item = (TableItem) event.item;

        final Table table = item.getParent();

        // Compared by identity with the table's final row, so an empty table would throw here; the
        // handler assumes at least one item exists.
        final boolean lastItem = item.equals(table.getItem(table.getItemCount() - 1));

        //draw a 1px line at the right edge of the cell (and at the bottom of the last row) with the table foreground color
        event.gc.setBackground(table.getForeground());
        // The border is painted before the cell bounds shrink, so it stays outside the area filled
        // below.
        event.gc.fillRectangle(event.x + event.width - 1, event.y, 1, event.height);

        if (lastItem) {
            event.gc.fillRectangle(event.x, event.y + event.height - 1, event.width, 1);
        }

        // Shrinking the paint area by one pixel keeps the later background fill from painting over
        // the border line just drawn.
        event.width--;

        if (lastItem) {
            // Only the last row reserves its bottom pixel, matching the extra bottom line drawn
            // above.
            event.height--;
        }

        //remove the 'focused' table cell style bit
        event.detail = event.detail & ~SWT.FOCUSED;

        // Selected rows always get the system selection colour, ignoring any entry colour.
        if ((event.detail & SWT.SELECTED) != 0) {
            final GC gc = event.gc;
            gc.setBackground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
            gc.fillRectangle(event.getBounds());

        } else if ((event.detail & SWT.SELECTED) == 0 && !tab.comparisonSet.getComparisonSet().getComparisons().isEmpty()) {

            // The row index in the table must match the index in the comparison list; a row beyond
            // the list would throw here.
            final Color color = ((ComparisonEntry) tab.comparisonSet.getComparisonSet().getComparisons().get(tab.comparisonTable.indexOf(item))).getColor();

            // A null colour leaves the default background untouched.
            if (color != null) {
                final GC gc = event.gc;
                gc.setBackground(color);
                gc.fillRectangle(event.getBounds());
            }
        }
    }
}
