/*
 * Colours a table row from its comparison entry. The hover bit is cleared so no hot highlight is
 * drawn, and selected rows keep their selection colours. Other rows get red text unless the entry
 * is flagged, in which case they use the tab's highlight colour, plus the entry's own background.
 */
package t3.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import t3.compare.gui.model.ComparisonEntry;

class RowEraseListener implements Listener {
    RowEraseListener(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public void handleEvent(Event event) {
        TableItem item = (TableItem) event.item;
        event.detail &= ~SWT.HOT;
        if ((event.detail & SWT.SELECTED) != 0) {
            return;
        }
        if (!owner.comparisonSet.getComparisonSet().getComparisons().isEmpty()) {
            // The row index picks the entry, so the table rows must line up one-to-one with the
            // comparison list; an empty list skips the colouring.
            int index = owner.comparisonTable.indexOf(item);
            ComparisonEntry comparisonEntry = (ComparisonEntry) owner.comparisonSet.getComparisonSet().getComparisons().get(index);
            item.setForeground(comparisonEntry.isFlagged() ? owner.highlight : owner.getDisplay().getSystemColor(SWT.COLOR_RED));
            item.setBackground(comparisonEntry.getColor());
        }
    }
}
