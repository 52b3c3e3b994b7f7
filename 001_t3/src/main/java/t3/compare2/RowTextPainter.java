package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import t3.compare.gui.model.ComparisonEntry;

/**
 * Custom comparison tab table paint cell listener that is used to change text fill color on certain conditions.
 *
 */
class RowTextPainter implements Listener {

    final ComparisonTab tab;

    RowTextPainter(ComparisonTab tab) {
        this.tab = tab;
    }

    @Override
    public void handleEvent(Event event) {
        final TableItem item = (TableItem) event.item;

        // Looked up before the selection check, so every painted row needs a matching comparison
        // entry at the same index.
        final ComparisonEntry entry = (ComparisonEntry) tab.comparisonSet.getComparisonSet().getComparisons().get(tab.comparisonTable.indexOf(item));

        //selected rows use the selection text color, other rows depend on whether the entry is modified
        if ((event.detail & SWT.SELECTED) != 0) {
            event.gc.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            // Clearing the selected bit stops the table from painting its own selection text over
            // the custom text.
            event.detail = event.detail & ~SWT.SELECTED;
        } else {
            // Unmodified entries are drawn in red; modified ones use the tab highlight colour.
            event.gc.setForeground(entry.isModified() ? tab.highlight : tab.getDisplay().getSystemColor(SWT.COLOR_RED));
        }

        //draw the cell text centered in the cell
        final String text = item.getText(event.index);

        Point size = event.gc.textExtent(text);

        // Both branches compute the same value, so every column is centred; Math.max keeps text
        // that is wider than the cell anchored at the left edge.
        int offset = event.index == 2 ? Math.max(0, (event.width - size.x) / 2) : Math.max(0, (event.width - size.x) / 2);

        // Example: a 20px cell with 14px text gives an offset of 3.
        int yOffset = (event.height - size.y) / 2;

        event.gc.drawText(text, event.x + offset, event.y + yOffset, true);

    }
}
