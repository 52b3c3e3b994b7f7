/*
 * Colours a table row from its comparison entry in the same way as the erase handler, but leaves
 * selected and hovered rows untouched instead of clearing the hover bit. Unflagged entries get red
 * text, flagged ones the tab's highlight colour, and each coloured row gets the entry's
 * background.
 */
package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import t3.compare.gui.model.ComparisonEntry;

class RowPaintListener implements Listener {
    RowPaintListener(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public void handleEvent(Event event) {
        if ((event.detail & SWT.SELECTED) != 0 || (event.detail & SWT.HOT) != 0) {
            return;
        }
        if (!owner.comparisonSet.getComparisonSet().getComparisons().isEmpty()) {
            TableItem item = (TableItem) event.item;
            // Relies on the row's index matching the entry's position in the comparison list.
            int index = owner.comparisonTable.indexOf(item);
            ComparisonEntry comparisonEntry = (ComparisonEntry) owner.comparisonSet.getComparisonSet().getComparisons().get(index);
            item.setForeground(comparisonEntry.isFlagged() ? owner.highlight : owner.getDisplay().getSystemColor(SWT.COLOR_RED));
            item.setBackground(comparisonEntry.getColor());
        }
    }
}
