/*
 * Button handler that calls the tab's onClose first and only then removes the selected
 * comparisons.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndRemoveListener extends SelectionAdapter {
    ResetAndRemoveListener(ComparisonTab comparisonTab) {
        this.owner = comparisonTab;
    }

    final ComparisonTab owner;

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onClose();
        owner.removeSelectedComparisons();
    }
}
